/*
 * Holds the display names of the supported storage services as private compile-time constants, so
 * only code in this same file can read them.
 */
package net.quaritor.securecontentlibrary.models

private const val NAME_WEBDAV: String = "WebDAV"

private const val NAME_SP_ON_PREMISE: String = "SharePoint 2013"
private const val NAME_SP_ONLINE: String = "SharePoint Online"
private const val NAME_ONEDRIVE_FOR_BUSINESS: String = "OneDrive for Business"
/**
 * The personal service takes the bare name, while the business one above carries a suffix.
 */
private const val NAME_ONEDRIVE_FOR_PERSONAL: String = "OneDrive"
private const val NAME_DROPBOX: String = "Dropbox"
private const val NAME_BOX: String = "Box"
private const val NAME_NEXT_CLOUD: String = "Nextcloud"
private const val NAME_CONTENT_LIBRARY: String = "Content Library"
private const val NAME_SMB: String= "SMB"
