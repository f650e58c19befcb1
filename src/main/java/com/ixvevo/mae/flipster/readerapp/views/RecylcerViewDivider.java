package com.ixvevo.mae.flipster.readerapp.views;

/**
 * Declares no fields or methods.
 */
public class RecylcerViewDivider {

}
