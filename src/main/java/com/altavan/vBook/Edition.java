/*
 * Lists the editions a build can run as. AppConfig compares the current one against VBOOK_FREE.
 */
package com.altavan.vBook;

public enum Edition
{
    VBOOK_FREE
}
