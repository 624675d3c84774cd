/*
 * Mutable holder for one environment's settings: an integer index plus service addresses, an app
 * id and a key string. EnvConfigParser fills it from XML through the setters. Any field with no
 * matching element keeps its default, which is null for strings and 0 for the index. No setter
 * validates or trims its input.
 */
package com.dorrinex.android.kidswatch.utils.common;

public class EnvConfig {
    private int imEnvIndex;
    private String logUrl;
    private String apiUrl;
    private String imageUrl;
    private String uploadUrl;
    private String appId;
    private String publicKey;
    private String dcUrl;
    private String crashLogUrl;
    private String h5DankeDomain;
    private String h5GatewayDomain;
    
    public int getImEnvIndex() {
        return imEnvIndex;
    }

    public void setImEnvIndex(int envIndex) {
        this.imEnvIndex = envIndex;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String url) {
        this.logUrl = url;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String mApiUrl) {
        this.apiUrl = mApiUrl;
    }

    /**
     * Returns the same field as getImEnvIndex, so the two getters never differ.
     */
    public int getEnvIndex() {
        return imEnvIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.imageUrl = mImageUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String mUploadUrl) {
        this.uploadUrl = mUploadUrl;
    }

    public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String pubKey) {
		this.publicKey = pubKey;
	}

    /**
     * The accessor names use DCUrl while the field is dcUrl; the parser calls this setter for the
     * dcUrl element.
     */
    public void setDCUrl(String url) {
        this.dcUrl = url;
    }
    public String getDCUrl(){
    	return this.dcUrl;
    }

    public void setCrashLogUrl(String url) {
        this.crashLogUrl = url;
    }
    public String getCrashLogUrl(){
    	return this.crashLogUrl;
    	
    }

    /**
     * Stores into h5DankeDomain; the accessors add a Url suffix that the field name lacks.
     */
    public void setH5DankeDomainUrl(String url) {
        this.h5DankeDomain = url;
    }
    
    public String getH5DankeDomainUrl(){
    	return this.h5DankeDomain;
    }

    public void setH5GatewayDomainUrl(String url) {
        this.h5GatewayDomain = url;
    }
    
    public String getH5GatewayDomainUrl(){
    	return this.h5GatewayDomain;
    }

}
