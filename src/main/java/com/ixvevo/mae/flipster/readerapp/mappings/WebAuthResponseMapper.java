/*
 * Declares an empty mapper type with no fields or methods.
 */
package com.ixvevo.mae.flipster.readerapp.mappings;

public class WebAuthResponseMapper {
}
