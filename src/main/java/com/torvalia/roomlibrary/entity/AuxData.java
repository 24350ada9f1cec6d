/*
 * Declares no fields; onAuxCallback in the publisher callback returns it.
 */
package com.torvalia.roomlibrary.entity;

public class AuxData {
}
