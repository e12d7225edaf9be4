/*
 * Base message holding the type string that every subclass message shares.
 */
package com.renrinex.common.models.pojo;

public class TypedMessage {
    public String type;
}
