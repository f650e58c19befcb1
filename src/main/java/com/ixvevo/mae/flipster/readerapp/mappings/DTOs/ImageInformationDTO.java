package com.ixvevo.mae.flipster.readerapp.mappings.DTOs;

import java.util.List;

/**
 * This a DTO associated with ImageInformation.
 * Prefer using raw fields, so modifications/renaming is easy.
 * This will also make it easy to change to another parsing library if necessary.
 */
@SuppressWarnings({"unused"})
public class ImageInformationDTO
{
    public List<MagnificationDTO> magnifications;
}
