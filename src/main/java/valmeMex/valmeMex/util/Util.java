package valmeMex.valmeMex.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Util {
	/// <summary>
	/// the url's query parameters by name, decoded; throws for a url that has no readable query
	/// </summary>
	public static Map<String, String> getQueryStringParameters(String url) {
		Uri uri = Uri.parse(url);
		Map<String, String> parameters = new HashMap<>();
		for (String name : uri.getQueryParameterNames()) {
			parameters.put(name, uri.getQueryParameter(name));
		}
		return parameters;
	}
}
