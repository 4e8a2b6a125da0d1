/*
 * Fetches a URL with a blocking HTTP GET on the calling thread and parses the whole body, decoded
 * as UTF-8, into one JSONObject.
 */
package belvotra.sheetmusic.drawapage;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * GETs the URL and parses the response body as one JSON object.
	 */
	public static JSONObject getJSON(String url) throws IOException,
			JSONException {
		HttpClient client = new DefaultHttpClient();
		// The status code is not checked, so a 404 body also reaches the parser, which throws
		// JSONException unless the body is a JSON object.
		HttpResponse response = client.execute(new HttpGet(url));
		return new JSONObject(EntityUtils.toString(response.getEntity(),
				"UTF-8"));
	}
}
