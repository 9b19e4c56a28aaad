/*
 * Adds only an id getter to JsonConvertible, so every emoji can both serialize itself and be
 * matched.
 */
package com.valnezo.store.model.emoji;

import com.valnezo.core.common.JsonConvertible;

/**
 * A collected sticker or gif; the id is what the collection matches items on.
 */
public interface Emoji extends JsonConvertible {
    String getId();
}
