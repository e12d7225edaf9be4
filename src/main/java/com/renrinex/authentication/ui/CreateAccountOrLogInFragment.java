/*
 * Shows the entry screen, which has buttons to create an account or log in and a help link.
 * onCreateView inflates the layout, binds the three views, and gives them a single shared bounce
 * touch effect. The two buttons hand a new CreateAccountFragment or LoginFragment to the host's
 * showFragment, so the host has to be an AuthenticationActivity. The help link opens a contact
 * email intent. The bindings are released in onDestroy.
 */
package com.renrinex.authentication.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinex.R;
import com.renrinex.authentication.AuthenticationActivity;
import com.renrinex.common.ui.BounceScaleEffectMedium;
import com.renrinex.common.utils.Utils;

public class CreateAccountOrLogInFragment extends Fragment {

  @Bind(R.id.create_account_button) Button createAccountButton;
  @Bind(R.id.log_in_button) Button loginButton;
  @Bind(R.id.need_help_link) TextView linkLabel;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_create_account_or_login_layout, container, false);
    bindViews(view);
    attachListeners();
    return view;
  }

  private void bindViews(@NonNull View view) {
    ButterKnife.bind(this, view);
  }

  private void attachListeners() {
    // A single effect instance serves as the touch listener for all three views.
    BounceScaleEffectMedium bounceEffect = new BounceScaleEffectMedium();
    createAccountButton.setOnTouchListener(bounceEffect);
    loginButton.setOnTouchListener(bounceEffect);
    linkLabel.setOnTouchListener(bounceEffect);
  }

  @OnClick(R.id.create_account_button) public void onCreateAccountClick() {
    CreateAccountFragment createAccountFragment = new CreateAccountFragment();
    ((AuthenticationActivity) getActivity()).showFragment(createAccountFragment);
  }

  @OnClick(R.id.log_in_button) public void onLoginClick() {
    LoginFragment loginFragment = new LoginFragment();
    ((AuthenticationActivity) getActivity()).showFragment(loginFragment);
  }

  @OnClick(R.id.need_help_link) public void onNeedHelpLinkClick() {
    // isAdded guards getResources and startActivity, which need the fragment to be attached to an
    // activity.
    if (isAdded()) {
      Intent contactUsEmailIntent = Utils.createContactUsEmailIntent(getResources());
      startActivity(contactUsEmailIntent);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unbindViews();
  }

  private void unbindViews() {
    ButterKnife.unbind(this);
  }
}
