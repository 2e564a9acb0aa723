/*
 * Turns the XML text of SOAP responses into the app's data objects, and builds a few strings from
 * objects already parsed. Each parsing method follows the same steps. It parses the string into a
 * DOM document with entity expansion off, finds the first (or each) element with a given tag, then
 * walks that element's direct children and matches their names case-insensitively to fill fields.
 * getPreLoginParams does this parsing inline, while the other parsers share getDoucment.
 * resetMacTokenParam copies an earlier login object and replaces only its two MAC token
 * parameters.
 */
package com.welnozo.dash.android.utils;

import android.content.Intent;

import com.welnozo.dash.android.factory.CasaAccount;
import com.welnozo.dash.android.factory.CasaLoginResponseData;
import com.welnozo.dash.android.factory.CasaTransactionStatusVO;
import com.welnozo.dash.android.factory.PreE2ELogin;
import com.welnozo.dash.android.factory.SoapResponseHeader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SoapResponseParser {
  private static final String TAG = SoapResponseParser.class.getSimpleName();


  /**
   * Reads the children of the first preE2ELogin element. A child missing from the response leaves
   * its constructor argument null, and a repeated child keeps the last value seen.
   */
  public static PreE2ELogin getPreLoginParams(String response){

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Entity references in the response are not expanded
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = null;
    try {
      db = dbf.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
    }
    Document doc = null;
    try {
      doc = db.parse(new InputSource(new StringReader(response)));
    } catch (SAXException e) {
    } catch (IOException e) {
    }
    doc.getDocumentElement().normalize();

    Node node = doc.getElementsByTagName("preE2ELogin").item(0);
    String modulus = null;
    String exponent = null;
    String nonce = null;
    String sessionId = null;
    // Whitespace between tags appears as #text children, which match none of the names and are
    // skipped.
    for(int i = 0; i< node.getChildNodes().getLength(); i++){
      Node name = node.getChildNodes().item(i);
      if(name.getNodeName().equalsIgnoreCase("modulus"))
        modulus = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("nonce"))
        nonce = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("sessionId"))
        sessionId = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("exponent"))
        exponent = name.getTextContent();
    }
    PreE2ELogin params = new PreE2ELogin(modulus, exponent, nonce, sessionId);
    return params;
  }
  
  /**
   * Fills a status object from the first transactionStatusVO element. The transactionStatus text
   * must be an integer, or Integer.parseInt throws NumberFormatException, which this method does
   * not catch.
   */
  public static CasaTransactionStatusVO  getCasaTranasactionVo(String response){
    Node node = getDoucment(response).getElementsByTagName("transactionStatusVO").item(0);
    CasaTransactionStatusVO transactionStatusVo = new CasaTransactionStatusVO();
    for(int i = 0; i< node.getChildNodes().getLength(); i++){
      Node name = node.getChildNodes().item(i);
      if(name.getNodeName().equalsIgnoreCase("transactionId"))
        transactionStatusVo.setTransactionId(name.getTextContent());
      else if(name.getNodeName().equalsIgnoreCase("transactionStatus"))
        transactionStatusVo.setTransactionStatus(Integer.parseInt(name.getTextContent()));
      else if(name.getNodeName().equalsIgnoreCase("ackErrorMessage"))
        transactionStatusVo.setAckErrorMessage(name.getTextContent());
      else if(name.getNodeName().equalsIgnoreCase("ackErrorCode"))
        transactionStatusVo.setAckErrorCode(name.getTextContent());
    }
    return transactionStatusVo;
  }
  
  /**
   * Joins the literal SG, the session ID, the userId extra, random and the security code with
   * pipes, then returns what UserDataManager.getEncryptedDigest gives for that string. For
   * example, session S1, user U1, random R1 and code C1 give SG|S1|U1|R1|C1 before hashing. The
   * intent must carry the loginResponseData extra as a CasaLoginResponseData.
   */
  public static String getServiceContextToken(String random, Intent intent){
    CasaLoginResponseData loginData = (CasaLoginResponseData)intent.getSerializableExtra("loginResponseData");
    String dataToHash ="SG|"+
        loginData.sessionId+"|"+
        intent.getStringExtra("userId")+"|"+
        random+"|"+
        loginData.securityCode;
    String hashedToken = UserDataManager.getEncryptedDigest(dataToHash);
    return hashedToken;
  }

  /**
   * Maps a cash-in status code to a dialog title and message and returns them as {message, title},
   * so callers read the message at index 0. A completed transaction also gets the title Submitted,
   * and any code outside the four constants yields Error for both.
   */
  public static String[] getCashInSubmittedResponseInfo(CasaTransactionStatusVO transVo){
    String title;
    String message;
    int status = transVo.getTransactionStatus();

    String transactionId = transVo.getTransactionId();
    // Only the last 17 characters of the ID are shown. A 20-character ID loses its first 3, and
    // IDs of 17 characters or fewer are kept whole.
    if(transactionId.length()>17){
      transactionId = transactionId.substring(transactionId.length()-17);
    }
    if(status == Constants.CASA_CASHIN_SUBMITTED_CODE){
      title =  "Submitted";
      message = Constants.getPreference("ksubmited_msg_key")+"\n"+"ID: "+transactionId;
    }else if(status == Constants.CASA_CASHIN_REJECTED_CODE){
      title =  "Rejected";
      message = Constants.getPreference("krejected_msg_key");
    }else if(status == Constants.CASA_CASHIN_COMPLETE_CODE){
      title =  "Submitted";
      message = Constants.getPreference("kcompleted_msg_key")+"\n"+"ID: "+transactionId;
    }else if(status == Constants.CASA_CASHIN_SCHEDULED_CODE){
      title =  "Scheduled";
      // Every occurrence of the placeholder XXXX in the stored scheduled message is replaced by
      // the shortened ID.
      message = Constants.getPreference("kschedule_msg_key").replace("XXXX", transactionId);
    }else{
      title = "Error";
      message = "Error";
    }
    return new String[]{message,title};
  }

  /**
   * Returns null when parsing throws a NullPointerException or when no responseHeader element
   * exists. Otherwise it builds a header from whichever children are present, leaving missing
   * strings null and status 0.
   */
  public static SoapResponseHeader getSoapResponseHeader(String response){
    NodeList nodeList = null;
    SoapResponseHeader responseHeader = null;
    String currentTimestamp = null;
    int status = 0;
    String nonce = null;
    String errorCode = null;
    String errorMessage = null;
    String version = null;
    try{
      nodeList = getDoucment(response).getElementsByTagName("responseHeader");
    } catch (NullPointerException e){
      return responseHeader;
    }
    
    Node node = nodeList.item(0);
    
    if(node != null){
      for(int i = 0; i< node.getChildNodes().getLength(); i++){
        Node name = node.getChildNodes().item(i);
        if(name.getNodeName().equalsIgnoreCase("status")){
          status = 0;
          try{
            // A status that is not a whole number leaves 0, so the rest of the header is still
            // read.
            status = Integer.parseInt(name.getTextContent());
          } catch(NumberFormatException e){
          }
        
        }
        else if(name.getNodeName().equalsIgnoreCase("nonce"))
          nonce = name.getTextContent();
        else if(name.getNodeName().equalsIgnoreCase("currentTimestamp"))
          currentTimestamp = name.getTextContent();
        else if(name.getNodeName().equalsIgnoreCase("errorCode"))
          errorCode = name.getTextContent();
        else if(name.getNodeName().equalsIgnoreCase("errorMessage"))
          errorMessage = name.getTextContent();
        else if(name.getNodeName().equalsIgnoreCase("version"))
          version = name.getTextContent();
        // When the message just repeats the code, use the localized text stored for that code
        if(errorMessage != null && errorCode != null && errorCode.equalsIgnoreCase(errorMessage) && !Constants.getPreference(errorCode).equals("")){
          // This check runs after every child, so the swap happens as soon as both the code and
          // the message have been read, whatever order they appear in.
          errorMessage = Constants.getPreference(errorCode);
        }
      }
      responseHeader = new SoapResponseHeader(currentTimestamp, status, nonce, errorCode, errorMessage, version);
    }
    return responseHeader;

  }

  /**
   * Shared by every parser except getPreLoginParams, and a new factory is built on each call. If
   * building or parsing throws, doc stays null and the normalize call then throws
   * NullPointerException; only getSoapResponseHeader catches that.
   */
  private static Document getDoucment(String data){
    Document doc = null;
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Entity references in the response are not expanded
    dbf.setExpandEntityReferences(false);
    try {
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(new InputSource(new StringReader(data)));
    } catch (SAXException e) {
    } catch (IOException e) {
    } catch (ParserConfigurationException e) {
    }
    doc.getDocumentElement().normalize();
    return doc;
  }

  /**
   * Reads the first login element. macTokenParams is the one child whose own children are read:
   * its first and second child nodes, in document order, supply the two MAC token parameters.
   */
  public static CasaLoginResponseData getLoginResponseData(String response){
    NodeList nodeList = getDoucment(response).getElementsByTagName("login");
    CasaLoginResponseData loginData = null;
    String securityCode = null;
    String sessionId = null;
    String lastLoginDate = null;
    String customerName = null;
    String twoFAType = null;
    String macTokenParam1 = null;
    String macTokenParam2 = null;
    Node node = nodeList.item(0);
    for(int i = 0; i< node.getChildNodes().getLength(); i++){
      Node name = node.getChildNodes().item(i);
      if(name.getNodeName().equalsIgnoreCase("securityCode"))
        securityCode = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("sessionId"))
        sessionId = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("currentTimestamp"))
        lastLoginDate = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("lastLoginDate"))
        customerName = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("twoFAType"))
        twoFAType = name.getTextContent();
      else if(name.getNodeName().equalsIgnoreCase("macTokenParams")){
        Node param1 = name.getChildNodes().item(0);
         macTokenParam1 = param1.getTextContent();
         Node parm2 = name.getChildNodes().item(1);
         macTokenParam2 = parm2.getTextContent();
      }
    }
    loginData = new CasaLoginResponseData(securityCode, sessionId, lastLoginDate, customerName, twoFAType, macTokenParam1, macTokenParam2);

    return loginData;
  }
  
  /**
   * Returns a new login object that keeps the old object's security code, session ID, last login
   * date, customer name and 2FA type, and takes its MAC token parameters from the response.
   */
  public static CasaLoginResponseData resetMacTokenParam(CasaLoginResponseData oldDataObj,String response){
    NodeList nodeList = getDoucment(response).getElementsByTagName("param");
    CasaLoginResponseData loginData = null;
    String securityCode = oldDataObj.securityCode;
    String sessionId = oldDataObj.sessionId;
    String lastLoginDate = oldDataObj.lastLoginDate;
    String customerName = oldDataObj.customerName1;
    String twoFAType = oldDataObj.twoFAType;
    String macTokenParam1 = null;
    String macTokenParam2 = null;
    // The first param element anywhere in the document becomes parameter 1 and the second becomes
    // parameter 2. With three params the third is ignored, and with only one the second stays
    // null.
    for(int i = 0; i< nodeList.getLength(); i++){
      if(i == 0)
        macTokenParam1 = nodeList.item(i).getTextContent();
      else if(i == 1)
        macTokenParam2 = nodeList.item(i).getTextContent();
    }
    loginData = new CasaLoginResponseData(securityCode, sessionId, lastLoginDate, customerName, twoFAType, macTokenParam1, macTokenParam2);

    return loginData;
  }

  /**
   * Builds one account per accounts element, in document order. An element with none of the known
   * children still adds an empty account, and a response without accounts elements gives an empty
   * list.
   */
  public static ArrayList<CasaAccount> getAccountListData(String response){
    NodeList nodeList = getDoucment(response).getElementsByTagName("accounts");
    ArrayList<CasaAccount> accounts = new ArrayList<CasaAccount>();
    for(int j = 0; j < nodeList.getLength(); j++ ){
      CasaAccount account = new CasaAccount();
      for(int i = 0; i< nodeList.item(j).getChildNodes().getLength(); i++){
        Node name = nodeList.item(j).getChildNodes().item(i);
        if(name.getNodeName().equalsIgnoreCase("accountNumber"))
          account.setAccountNumber(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("accountStatus"))
          account.setAccountStatus(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("availableBalance"))
          account.setAvailableBalance(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("currencyCode"))
          account.setCurrencyCode(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("currentBalance"))
          account.setCurrentBalance(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("productCategory"))
          account.setProductCategory(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("productCode"))
          account.setProductCode(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("subProductCode"))
          account.setSubProductCode(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("localAvailableBalance"))
          account.setLocalAvailableBalance(name.getTextContent());
        else if(name.getNodeName().equalsIgnoreCase("localCurrentBalance"))
          account.setLocalCurrentBalance(name.getTextContent());
      }
      accounts.add(account);
    }
    return accounts;
  }

  /**
   * Only the first responseHeader is read. If it holds several nonce children the last one wins,
   * and with none the result is null.
   */
  public static String getSoapResponseNonce(String response){
    NodeList nodeList = getDoucment(response).getElementsByTagName("responseHeader");
    String nonce = null;
    Node node = nodeList.item(0);
    for(int i = 0; i< node.getChildNodes().getLength(); i++){
      Node name = node.getChildNodes().item(i);
      if(name.getNodeName().equalsIgnoreCase("nonce"))
        nonce = name.getTextContent();
    }
    return nonce;
  }
}
