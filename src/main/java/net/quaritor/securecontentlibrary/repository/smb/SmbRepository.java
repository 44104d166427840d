package net.quaritor.securecontentlibrary.repository.smb;

/**
 * The SMB connection that the download and check-in tasks are given. No SMB client library is in
 * the build, so the tasks only carry it along; it holds no connection.
 */
public class SmbRepository {
}
