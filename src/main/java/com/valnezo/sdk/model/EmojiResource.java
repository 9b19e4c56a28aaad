/*
 * Immutable pair binding an Entity to a type string; neither field is checked, so either may be
 * null.
 */
package com.valnezo.sdk.model;

import com.valnezo.sdk.data.model.Entity;

/**
 * A fetched entity together with the kind of resource it is, such as "emoji".
 */
public class EmojiResource {
    public final Entity entity;
    public final String type;

    public EmojiResource(Entity entity, String type) {
        this.entity = entity;
        this.type = type;
    }
}
