/*
 * Empty Serializable type with no fields or methods, so it carries no data.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Msg_top_ann implements Serializable {
}
