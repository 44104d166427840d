/*
 * Describes one HTTP call: method, URL, a body or an entity, headers, a parameter map, credentials
 * and an optional timeout. It only stores values, so whichever client builds the call decides how
 * body, entity and params combine.
 */
package net.quaritor.securecontentlibrary.models;

import cz.msebera.android.httpclient.HttpEntity;
import java.util.Map;

public class NetworkRequest {

    private HttpMethod requestType;
    private String url;
    private String body;
    private Map<String, String> headers;
    private ContactDetails userCredentials;
    /**
     * Stays null until setTimeout is called; because that setter takes an int, a timeout that has
     * been set can't be reset to null.
     */
    private Integer timeout;
    private Map<String, String> params;
    /**
     * Stored independently of body; setting one leaves the other as it was.
     */
    private HttpEntity entity;

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }
    
    public HttpEntity getEntity() {
		return entity;
	}

    public HttpMethod getRequestType() {
        return requestType;
    }


    public Integer getTimeout() {
        // May return null, so unboxing it into an int without a check throws.
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public ContactDetails getUserCredentials() {
        return userCredentials;
    }
    
    public void setBody(String body) {
        this.body = body;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
    
    public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

    public void setRequestType(HttpMethod requestType) {
        this.requestType = requestType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserCredentials(ContactDetails userCredentials) {
        this.userCredentials = userCredentials;
    }

    // Other names callers use: the method is the request type, the contact details the user
    // credentials.

    public void setMethod(HttpMethod method) {
        setRequestType(method);
    }

    public void setContactDetails(ContactDetails contactDetails) {
        setUserCredentials(contactDetails);
    }

    @Override
	public String toString() {
		// Includes body, headers and credentials, but leaves out the entity.
		return "NetworkRequest{" +
				"requestType=" + requestType +
				", url='" + url + '\'' +
				", body='" + body + '\'' +
				", headers=" + headers +
				", userCredentials=" + userCredentials +
				", timeout=" + timeout +
				", params=" + params +
				'}';
	}
}
