/*
 * Zips a log dump into a temporary file with a random UUID name and POSTs it over HTTPS through
 * SslHttpClient. The JSON reply's boolean "d" field decides the result. The constructor rejects
 * null arguments and any URL that does not start with https. Every failure path, including any
 * exception, gives false, and the temporary archive is deleted in the finally block whichever way
 * upload exits.
 */
package norrolio.common.logger;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

import norrolio.common.net.AppFileLocator;
import norrolio.common.net.SslHttpClient;
import norrolio.common.net.StreamUtils;
import norrolio.common.net.ZipUtils;

public final class SslLogUploader implements LogUploader {
	private final SslHttpClient httpClient = new SslHttpClient();
	private final String uploadUrl;
	private Application application;
	private final RemoteLogger logger = RemoteLogger.getInstance();

	public SslLogUploader(Application application, String uploadUrl) {
		if ((application == null) || (uploadUrl == null)) {
			throw new IllegalArgumentException(
					"Arguments must not be null! context = " + application
							+ " uploadUrl = " + uploadUrl);
		}
		if (!uploadUrl.toLowerCase().startsWith("https")) {
			throw new IllegalArgumentException(
					"uploadUrl must start with https");
		}
		this.application = application;
		this.uploadUrl = uploadUrl;
		logger.debug("Created SSLAcceptAllLogSyncUploader with url: %s", uploadUrl);
	}

	@Override
	public final boolean upload(File dumpFile) {
		if(dumpFile == null) {
			logger.error("Log file data cannot be null");
			return false;
		}

		File zipArchive = null;
		FileInputStream fileInputStream = null;

		try {

			// A fresh UUID name gives each upload its own archive path. resolveFile returns null
			// when its storage lookup threw.
			zipArchive = AppFileLocator.resolveFile(this.application, UUID.randomUUID().toString());
			if(zipArchive == null) {
				logger.error("Unable to create zip file!");
				return false;
			}

			ZipUtils.zipFile(dumpFile, zipArchive, "log.txt");

			//Check that the ZipFile is non-empty before attempting to upload.
			if ((zipArchive.isFile()) && (zipArchive.length() == 0)) {
				logger.error("Zip file is empty, ZipUtils.CreateZip() has failed!");
				return false;
			}

			fileInputStream = new FileInputStream(
					zipArchive);

			// Create the POST request
			final HttpPost httppost = new HttpPost(uploadUrl);

			FileEntity entity = new FileEntity(zipArchive, "binary/octet-stream");
			httppost.setEntity(entity);

			// Make server call
			HttpResponse response = this.httpClient.execute(httppost);

			// no response, treat as failure
			if (response == null) {
				return false;
			}
			HttpEntity resEntity = response.getEntity();

			// if response is empty, treat as failure
			if (resEntity == null) {
				logger.error("Upload failure, resposne is null!");
				return false;
			}

			String responseStr = StreamUtils.readStream(resEntity
					.getContent());

			logger.debug("sendLogFile() received response from server: %s", responseStr);

			// A body that is not JSON, or a "d" that is missing or not convertible to a boolean,
			// throws JSONException. The catch below turns that into false.
			final JSONObject jsonObj = new JSONObject(responseStr);

			final boolean success = jsonObj.getBoolean("d");
			if (!success) {
				logger.error("Upload failure, server returned: %s", jsonObj.toString());
			}

			return success;

		} catch (final Exception e) {
			logger.logException(e, "Unable to upload log file");

			return false;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (final IOException ignored) {
				}
			}
			// This runs on every exit after the archive path was resolved, including early
			// returns. Only the temporary zip is removed; the source dump file is left in place.
			if ((zipArchive != null) && zipArchive.exists()) {
				zipArchive.delete();
			}
		}

	}

}
