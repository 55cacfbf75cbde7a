/*
 * Four tutorial display states; this enum adds no lookup or conversion helpers.
 */
package com.qualavan.lifelapse.model.entities;

public enum CameraTutorialStatus {
    WAIT, NEED_NOT_SHOW, NEED_SHOW, REQUESTED
}
