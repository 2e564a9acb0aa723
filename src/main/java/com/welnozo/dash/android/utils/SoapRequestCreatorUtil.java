/*
 * Builds SOAP request XML by string concatenation. Each setter turns its arguments into an XML
 * fragment stored in a field. A set...Request method joins the current context fragments and one
 * body fragment into the request element, and getSoapRequest wraps that request in the envelope
 * under impl:methodName. Fragments are copied when each method runs, so the context and body
 * setters must come before the set...Request call, and that call must come before getSoapRequest.
 * A field that was never set is written as the text "null".
 */
package com.welnozo.dash.android.utils;

public class SoapRequestCreatorUtil {

	private String soapEnvolopeStart;
	private String soapEnvolopeEnd;
	private String soapBodyStart;
	private String soapBodyEnd;
	private String methodName;
	private String clientContext;
	private String requestHeader;
	private String serviceContext;
	private String userContext;
	private String request;
	private String otpToken;
	private String macToken;
	private String loginRequest;
	private String cashInVO;
	private String cashIn;
	private String customerVO;

	public String getCashIn() {
		return cashIn;
	}

	/**
	 * Writes mobileNumber, accountNumber, amount and currencyCode inside a cashin element;
	 * setAutoCashInRequest embeds it.
	 */
	public void setCashIn(String mobileNumber, String accountNumber, String amount, String currencyCode) {
		this.cashIn = "<cashin>" + "<mobileNumber>" + mobileNumber + "</mobileNumber>" + "<accountNumber>" + accountNumber + "</accountNumber>"
				+ "<amount>" + amount + "</amount>" + "<currencyCode>" + currencyCode + "</currencyCode>" + "</cashin>";
	}

	/**
	 * Fixes the envelope and body tags and declares the soapenv and impl prefixes that
	 * getSoapRequest relies on.
	 */
	public SoapRequestCreatorUtil() {
		this.soapEnvolopeStart = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:impl=\"http://impl.endpoint.service.example/\">";
		this.soapEnvolopeEnd = "</soapenv:Envelope>";
		this.soapBodyStart = "<soapenv:Body>";
		this.soapBodyEnd = "</soapenv:Body>";
	}

	/**
	 * Example: with methodName "login", the request element sits inside <impl:login>, inside
	 * soapenv:Body, inside soapenv:Envelope.
	 */
	public String getSoapRequest() {
		return soapEnvolopeStart + soapBodyStart + "<impl:" + methodName + ">" + request + "</impl:" + methodName + ">" + soapBodyEnd
				+ soapEnvolopeEnd;
	}

	/**
	 * Header-only request; setCasaLogoutRequest builds exactly the same text.
	 */
	public void setRequestWithHeader() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + "</request>";
	}

	/**
	 * Reads loginRequest as it is now, so setLoginRequest must run first.
	 */
	public void setCasaLoginRequest() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + getLoginRequest()
				+ "</request>";
	}

	public void setCasaLogoutRequest() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + "</request>";
	}

	public void setValidateOtpRequest() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + getOtpToken()
				+ "</request>";
	}

	public void setValidateMacRequest() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + getMacToken()
				+ "</request>";
	}

	public void setAutoCashInRequest() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + getCashIn()
				+ "</request>";
	}

	/**
	 * Embeds the cashInVO text built earlier by setCashInVO.
	 */
	public void setMakeCashInRequest() {
		this.request = "<request>" + "<requestHeader>" + clientContext + serviceContext + userContext + "</requestHeader>" + getCashInVO()
				+ "</request>";
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * Output order differs from argument order: channel is written before country.
	 */
	public void setClientContext(String country, String channel, String userName, String password) {
		this.clientContext = "<clientContext>" + "<channel>" + channel + "</channel>" + "<country>" + country + "</country>" + "<userName>"
				+ userName + "</userName>" + "<password>" + password + "</password>" + "</clientContext>";
	}

	/**
	 * Written in the order nonce, serviceId, token.
	 */
	public void setServiceContext(String serviceId, String token, String nonce) {
		this.serviceContext = "<serviceContext>" + "<nonce>" + nonce + "</nonce>" + "<serviceId>" + serviceId + "</serviceId>" + "<token>" + token
				+ "</token>" + "</serviceContext>";
	}

	public void setUserContext(String userId, String sessionId, String language) {
		this.userContext = "<userContext>" + "<userId>" + userId + "</userId>" + "<sessionId>" + sessionId + "</sessionId>" + "<language>"
				+ language + "</language>" + "</userContext>";
	}

	public void setOtpToken(String otpToken) {
		this.otpToken = "<otpToken>" + otpToken + "</otpToken>";
	}

	public void setMacToken(String macToken) {
		this.macToken = "<macToken>" + macToken + "</macToken>";
	}

	/**
	 * The userName argument goes into the userId element, after password.
	 */
	public void setLoginRequest(String password, String userName) {
		this.loginRequest = "<loginRequest>" + "<password>" + password + "</password>" + "<userId>" + userName + "</userId>" + "</loginRequest>";
	}

	/**
	 * Reads customerVO at call time, so setCustomerVO must run first. The currency and amount tags
	 * are left out only when both arguments are empty; with just one empty, both tags are still
	 * written, one of them empty. Neither argument may be null.
	 */
	public void setCashInVO(String currencyCode, String amount) {
		String cashInVO = "";

		if (currencyCode.equalsIgnoreCase("") && amount.equalsIgnoreCase("")) {
			cashInVO = "<cashInVO>" + getCustomerVO() + "</cashInVO>";
		} else {
			cashInVO = "<cashInVO>" + "<currencyCode>" + currencyCode + "</currencyCode>" + "<amount>" + amount + "</amount>"
					+ getCustomerVO() + "</cashInVO>";
		}
		this.cashInVO = cashInVO;
	}

	/**
	 * An empty accountNumber drops the accountNumber element and leaves only moblieNumber.
	 * accountNumber must not be null.
	 */
	public void setCustomerVO(String moblieNumber, String accountNumber) {
		String customerVO = "";
		if (accountNumber.equalsIgnoreCase("")) {
			customerVO = "<customerVO>" + "<moblieNumber>" + moblieNumber + "</moblieNumber>" + "</customerVO>";
		} else {
			customerVO = "<customerVO>" + "<moblieNumber>" + moblieNumber + "</moblieNumber>" + "<accountNumber>" + accountNumber
					+ "</accountNumber>" + "</customerVO>";
		}
		this.customerVO = customerVO;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getClientContext() {
		return clientContext;
	}

	public String getRequestHeader() {
		return requestHeader;
	}

	public String getServiceContext() {
		return serviceContext;
	}

	public String getUserContext() {
		return userContext;
	}

	public String getOtpToken() {
		return otpToken;
	}

	public String getMacToken() {
		return macToken;
	}

	public String getLoginRequest() {
		return loginRequest;
	}

	public String getCashInVO() {
		return cashInVO;
	}

	public String getCustomerVO() {
		return customerVO;
	}

}
