/*
 * Declares an empty public class with no fields or methods.
 */
package com.solroro.thepalacemuseumdaily.by20251020;

public class SoFileInfo_$$ExternalSynthetic0 {
}
