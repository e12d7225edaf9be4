/*
 * Typed message that adds a version string, read from the JSON key version.
 */
package com.renrinex.common.models.pojo;

public class VersionMessage extends TypedMessage {
    public String version;
}
