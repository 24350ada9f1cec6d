/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class InviterPageRate implements Serializable {
}
