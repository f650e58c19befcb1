package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

/**
 * This a DTO associated with MailToUrl.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class MailToUrlDTO
{
    public String username;
    public String domainName;
}
