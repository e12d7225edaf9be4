/*
 * Builds recipient lists from contacts, each headed by fixed entries: the current user's email
 * first, or a number from PhoneUtils followed by the user's phone. The user's and the contacts'
 * phones are stripped of their prefix by PhoneUtils.
 */
package com.renrinex.common.utils;

import com.renrinex.common.helpers.UserHelper;
import com.renrinex.common.models.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
	public static ArrayList<String> createEmailsList(List<Contact> contacts)
	{
		ArrayList<String> emailsList = new ArrayList<String>();
		String myEmail=(UserHelper.getInstance().getCurrentUser().getEmail());
		// For n contacts the list has n + 1 entries; duplicates and nulls are kept as given.
		emailsList.add(myEmail);
		for (Contact cont : contacts)
		{
			emailsList.add(cont.getEmail());
		}
		return emailsList;
	}
	
	public static ArrayList<String> createPhonesList(List<Contact> contacts)
	{
		ArrayList<String> phonesList = new ArrayList<String>();

        String leeoPhone = PhoneUtils.getRawLeeoPhone();
        // Added as returned, without prefix removal, so n contacts give n + 2 entries.
        phonesList.add(leeoPhone);

        String myPhone = UserHelper.getInstance().getCurrentUser().getPhoneNumber();
        myPhone = PhoneUtils.removePrefixFromPhoneNumber(myPhone);
        phonesList.add(myPhone);
		for (Contact cont : contacts)
		{
			String phone = cont.getPhone();
			phone = PhoneUtils.removePrefixFromPhoneNumber(phone);
			phonesList.add(phone);
		}
		return phonesList;
	}
}
