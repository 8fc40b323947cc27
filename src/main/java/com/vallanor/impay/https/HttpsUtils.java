/*
 * Sends signed request XML to a payment server over HTTP or HTTPS and turns the XML reply into
 * EpaymentXMLData. In HttpsPost, PackagePostData first serializes the action, device data,
 * location, token and parameters into a KSPay element and swaps a placeholder sign for a digest of
 * the whole document. HttpsPost then posts it, reads the reply into resultStr and parses it with
 * ParseXML, sometimes twice. The single shared instance keeps state across calls: the token taken
 * from a UserLogin reply, the cancel flag, the last raw reply and the last failure message for
 * getExceptionMsg. Once setCanceled(true) is called, later requests connect but send nothing and
 * return null until setCanceled(false).
 */
package com.vallanor.impay.https;

import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.MessageInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.tyb.HandSignActivity;
import com.vallanor.impay.utils.CompareUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.vallanor.impay.xml.EpaymentXMLHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class HttpsUtils {
	
	/**
	 * Created on the first getInstance call; every caller shares this object and the fields below.
	 */
	private static HttpsUtils instance = null;
	/**
	 * Raw reply body of the last HttpsPost; reset to null at the start of each call and left null
	 * if the call is cancelled before reading.
	 */
	private String resultStr = "";
	/**
	 * Target address; HttpsPost sets it to Constants.BASE_RELEASE_URL on each call, and
	 * GetHttpsServerAddress sets it from a file or a parsed reply.
	 */
	private String mszHttpsSrv = "";
	/**
	 * Raw message of the last HttpsPost failure, cleared at the start of each call;
	 * getExceptionMsg maps it to user-facing text.
	 */
	private String mszException = "";
	/**
	 * Token sent with actions that have no fixed token; replaced only by a non-blank token from a
	 * UserLogin reply parsed with flag true.
	 */
	private String token = "0000";
	/**
	 * Appended to the digest input of the service-group parameter strings in PackagePostData.
	 */
	private static final String KEY = "YOUR_SIGN_KEY";
	/**
	 * Checked between the connect, write and read steps of HttpsPost; nothing there resets it, so
	 * it must be set back with setCanceled(false) before the next request.
	 */
	private boolean isCancel = false;
	private CryptoUtils crypto = null;
	/**
	 * Fields of the request being built, filled through AddSignParam during PackagePostData and
	 * emptied at its start.
	 */
	private ArrayList<MessageInfo> signList = null;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private HttpsUtils() {
		crypto = CryptoUtils.getInstance();
	}
	
	/**
	 * Builds the instance on the first call and returns that same one on every later call.
	 */
	public static HttpsUtils getInstance() {
		if (instance == null) {
			instance = new HttpsUtils();
		}
		
		return instance;
	}
	
	 /**
	  * Passing null key and trust managers to init makes the context use the platform defaults.
	  * Because the factory is set as the process-wide default, it applies to every
	  * HttpsURLConnection opened later, not just the one in connentUrl. Failures are only printed.
	  */
	 private void trustAllHosts() {
	        // Install a TLS context backed by the platform's default trust managers    
	        try {    
	            SSLContext sc = SSLContext.getInstance("TLS");    
	            sc.init(null, null, new java.security.SecureRandom());    
	            HttpsURLConnection    
	                    .setDefaultSSLSocketFactory(sc.getSocketFactory());    
	        } catch (Exception e) {    
	        	e.printStackTrace();
	        }    
	    } 
	 
	 
	 /**
	  * Delegates to the platform's default hostname verifier, so connentUrl checks host names the
	  * same way as with no verifier set.
	  */
	 final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {    
	        @Override
	        public boolean verify(String hostname, SSLSession session) {    
	            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);    
	        }    
	    }; 
	 
	 
	 
	    /**
	     * POSTs to strUrl with no body and a 10 second connect timeout, and on status 200 reads
	     * the reply line by line. Exceptions are caught and ignored, so the caller gets no result
	     * either way.
	     */
	    public void connentUrl(String strUrl) {
			try {

				URL url = new URL(strUrl);
				// Runs before openConnection so that the new connection takes up the default
				// socket factory set there.
				trustAllHosts(); 
				
				HttpsURLConnection http = (HttpsURLConnection) url.openConnection();				
				http.setHostnameVerifier(DO_NOT_VERIFY); 
				
				http.setDoInput(true);//获取

				//设置超时时间
				http.setConnectTimeout(10000);
				//设置请求方式POST
				http.setRequestMethod("POST");
				http.setRequestProperty("accept", "*/*");
				
				int resCode = http.getResponseCode();
				http.connect();	
				if(resCode == 200){
					InputStream input = http.getInputStream();
					BufferedReader data = new BufferedReader(new InputStreamReader(input, "UTF-8"));
					StringBuffer sbResult = null;
					while(true){		
						String strLine =data.readLine();
						if (strLine==null) {
							break;
						}
						// The buffer is created only when the first line arrives, so an empty body
						// leaves it null.
						if(sbResult==null){
							sbResult = new StringBuffer();	
						}
						sbResult.append(strLine);		
					}
					input.close();
					http.disconnect();
				}
				 
			} catch (Exception ex) {
			}
		}
	/*
	 * set request is canceled
	 */
	public void setCanceled(boolean isCancel) {
		// Setting true makes a running or later HttpsPost stop before its next step; it stays true
		// until set back to false.
		this.isCancel = isCancel;
	}
	
	/**
	 * Builds the request with PackagePostData and POSTs it as form data over HTTPS or plain HTTP,
	 * chosen by the URL scheme. With flag true the reply is parsed once, and a UserLogin reply may
	 * update token. With flag false the reply is parsed, its JSONData text is parsed again as XML,
	 * and that second result is returned. On any failure it records the message and throws a new
	 * Exception wrapping the cause.
	 */
	public EpaymentXMLData HttpsPost(boolean flag,String doAction,PayInfo payInfo)throws Exception{
		// Stays null until a reply is fully read, so getResultStr returns null after a cancel or
		// failure.
		resultStr = null;
		InputStream isResponse;
		EpaymentXMLData result = null;
		mszException = "";
		
		mszHttpsSrv = Constants.BASE_RELEASE_URL;
		BufferedReader br = null;
	    byte[] queryData = null;

		URL url = new URL(mszHttpsSrv);
		LogUtil.printInfo("jics---Url=="+url+"--host==="+url.getProtocol().toLowerCase());
		try {
			// 判断是否是https协议
			if (url.getProtocol().toLowerCase().equals("https")) {
				LogUtil.printInfo(mszHttpsSrv);
				// 设置系统属性
				System.setProperty("http.keepAlive", "false");
				// 新建一个SSLContext
				SSLContext sc = SSLContext.getInstance("TLS");
				// 设置验证对象集，使用系统默认的信任管理器
				sc.init(null, null,
						new java.security.SecureRandom());
				// 设置系统属性SSLSocketFactory
				HttpsURLConnection
						.setDefaultSSLSocketFactory(sc.getSocketFactory());
				// 新建一个Https的连接
				HttpsURLConnection con = (HttpsURLConnection) url
						.openConnection();
				// 拼写Xml
				String queryString = PackagePostData(doAction,payInfo);
				LogUtil.printInfo(queryString);
				// 数据转换输出
				queryData = queryString.getBytes("UTF-8");
				// The body is one form field, requestXml= followed by the XML. Its Content-Length
				// is the UTF-8 byte count, which matches the bytes written below.
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				// 数据长度
				con.setRequestProperty("Content-Length",
						String.valueOf(queryData.length));
				// 设置真实类型为post方式
				con.setRequestMethod("POST");
				con.setReadTimeout(30000);
				con.setConnectTimeout(30000);

				con.setDoOutput(true);
				con.setDoInput(true); 
				// The connection opens before the cancel check, so a cancelled request still
				// connects but sends no body.
				con.connect();
				LogUtil.printInfo("connect success!");

				// The nested checks let a setCanceled(true) call made while this runs stop the
				// request between writing, opening the reply and reading it. A cancel at any of
				// these points leaves result null.
				if(!isCancel){
					OutputStream outStream = con.getOutputStream();
					outStream.write(queryData);
					outStream.flush();
					outStream.close();
					LogUtil.printInfo("post success!");
					// 转换返回值
					if (!isCancel) {
						// Decoded with the platform default charset, and readLine drops the line
						// breaks, so resultStr holds the body as a single line.
						br = new BufferedReader(new InputStreamReader(con
								.getInputStream()));
						if (!isCancel) {
							StringBuffer sb = new StringBuffer();
							while (true) {
								String line = br.readLine();
								if (line == null)
									break;
								sb.append(line);
							}
							resultStr = sb.toString();
							LogUtil.printInfo(resultStr);
						}
						br.close();

					}

				}
				con.disconnect();
				// Parsing is skipped after a cancel, so the method returns null.
				if (!isCancel) {
					if (flag) {
						// A null or blank reply gives a null stream here, so ParseXML cannot parse
						// and returns whatever its handler holds.
						isResponse = getStringStream(resultStr);
						result = ParseXML(isResponse);
						// Only a UserLogin reply with a non-blank token replaces the stored token,
						// which PackagePostData sends with later actions that have no fixed token.
						if(doAction.equals("UserLogin")){
							if(!StringUtil.isBlank(result.getToken())){
								token = result.getToken();								
							}													
						}	
						LogUtil.printInfo(token);
					} else {
						isResponse = getStringStream(resultStr);
						result = ParseXML(isResponse);
						if(result!=null){
							// The outer reply carries a second XML document as text in this field.
							// It is parsed with a fresh handler and replaces result; blank text
							// gives the second parse no stream.
							String str = result.getJSONData();
							InputStream dataStr = getStringStream(str);
							LogUtil.printInfo(result.getJSONData());
							result = ParseXML(dataStr);
						}						
					}

				}

			} else {
				// Same request, timeouts, cancel checks and parsing as the HTTPS branch, without
				// the TLS setup.
				LogUtil.printInfo(mszHttpsSrv);
				// 设置系统属性
				System.setProperty("http.keepAlive", "false");
				// 新建一个Http的连接
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// 拼写Xml
				String queryString = PackagePostData(doAction,payInfo);
				LogUtil.printInfo(queryString);
				// 数据转换输出
				queryData = queryString.getBytes("UTF-8");

				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				// 数据长度
				con.setRequestProperty("Content-Length",
						String.valueOf(queryData.length));
				// 设置真实类型为post方式
				con.setRequestMethod("POST");
				con.setReadTimeout(30000);
				con.setConnectTimeout(30000);
				con.setDoOutput(true);
				con.setDoInput(true);
				con.connect();
				LogUtil.printInfo("connect http success!");

				if(!isCancel){
					OutputStream outStream = con.getOutputStream();
					outStream.write(queryData);
					outStream.flush();
					outStream.close();
					LogUtil.printInfo("post success!");
					// 转换返回值
					if (!isCancel) {
						br = new BufferedReader(new InputStreamReader(con
								.getInputStream()));
						if (!isCancel) {
							StringBuffer sb = new StringBuffer();
							while (true) {
								String line = br.readLine();
								if (line == null)
									break;
								sb.append(line);
							}
							resultStr = sb.toString();
							LogUtil.printInfo(resultStr);
						}
						br.close();

					}
				}
				con.disconnect();
				if (!isCancel) {
					if (flag) {
						isResponse = getStringStream(resultStr);
						result = ParseXML(isResponse);
						if(doAction.equals("UserLogin")){
							if(!StringUtil.isBlank(result.getToken())){
								token = result.getToken();								
							}													
						}	
						LogUtil.printInfo(token);
					} else {
						isResponse = getStringStream(resultStr);
						result = ParseXML(isResponse);
						if(result!=null){
							String str = result.getJSONData();
							InputStream dataStr = getStringStream(str);
							LogUtil.printInfo(result.getJSONData());
							result = ParseXML(dataStr);
						}						
					}

				}
			}
			return result;
		} catch (Exception ex) {
			if (ex == null) {
				mszException = "网络连接错误请检测网络并退出重新登陆";
			} else {
				// The raw message is kept for getExceptionMsg, and the thrown exception wraps the
				// original as its cause.
				mszException = ex.getMessage();
			}
			LogUtil.printError(mszException);
			throw new Exception(ex);
		}
	}
	
	/**
	 * Raw body of the last HttpsPost, or null if no body was read.
	 */
	public String getResultStr() {
		return resultStr;
	}
	
	/**
	 * Maps the raw message to a fixed user-facing network message by substring and writes the
	 * result back to the field. Blank gives the generic connection error, "timed out" the timeout
	 * message, an unresolved host or unreachable network the connection-failed message, and
	 * anything else the generic exception message. After a successful HttpsPost the field is
	 * empty, so the generic connection error is returned.
	 */
	public String getExceptionMsg() {
		if (StringUtils.isBlank(mszException)) {
			mszException = "网络连接错误请检测网络并退出重新登陆";
		} else if (!mszException.equals("网络连接错误请检测网络并退出重新登陆")){
			if (mszException.indexOf("timed out") != -1) {
				mszException = "操作超时,请检查网络设置";
			} else if (mszException.indexOf("Host is unresolved") != -1 ||
						mszException.indexOf("Network unreachable") != -1){
				mszException = "网络连接失败,请检查网络设置";
			} else {
				mszException = "网络连接异常,请检查网络设置";
			}
		}
		
		return mszException;
	}
	
	/**
	 * 解析返回的数据
	 * @param instream
	 * @return
	 */
	public EpaymentXMLData ParseXML(InputStream instream)

	  {

	    // A new handler per call collects the parsed fields into its mEXMLData.
	    EpaymentXMLHandler handler = new EpaymentXMLHandler();

	    EpaymentXMLData mEXMLData = null;

	    try

	    {

	      // 创建一个解析xml的工厂对象

	      SAXParserFactory factory = SAXParserFactory.newInstance();
	      // With namespace awareness on, the handler receives local names and namespace URIs for
	      // the elements.
	      factory.setNamespaceAware(true);

	      // 解析xml

	      SAXParser parser = factory.newSAXParser();

	      XMLReader xmlReader = parser.getXMLReader();

	      xmlReader.setContentHandler(handler);

	      // 解析xml

	      InputSource is = new InputSource(instream);

	      xmlReader.parse(is);

	      // 获取解析出来的数据

	      mEXMLData = handler.mEXMLData;

	    }

	    catch (Exception e)

	    {
	    	// On any parse failure, including a null stream, the handler's mEXMLData is returned
	    	// as it stands, so callers get partial data rather than an exception.
	    	mEXMLData = handler.mEXMLData;
	    }

	    return mEXMLData;

	  }
	
	/**
	 * Sets mszHttpsSrv from a local file if one can be read; otherwise it uses the result value of
	 * the XML in instream. Returns true when an address was set, and false when parsing throws or
	 * yields no result value.
	 */
	public boolean GetHttpsServerAddress(InputStream instream)
	  {
	    boolean bRet = false;
	    try
	    {

	      EpaymentXMLHandler handler = new EpaymentXMLHandler();

	      EpaymentXMLData mEXMLData = null;

	      // 创建一个解析xml的工厂对象

	      SAXParserFactory factory = SAXParserFactory.newInstance();
	      factory.setNamespaceAware(true);
	      // 解析xml

	      SAXParser parser = factory.newSAXParser();

	      XMLReader xmlReader = parser.getXMLReader();

	      xmlReader.setContentHandler(handler);

	      
	      InputSource is;
	      // External storage counts as available only when its state string ends with "mounted";
	      // otherwise the stream is parsed.
	      if (Environment.getExternalStorageState().endsWith("mounted")) {
				File SDFile = Environment.getExternalStorageDirectory();
				// An address.cig file in the root of external storage takes precedence, and then
				// the stream is not read at all.
				File myFile = new File(SDFile.getAbsolutePath() + File.separator + "address.cig");
				if (myFile.exists()) {
					FileInputStream inputStream;
					try {
						inputStream = new FileInputStream(myFile);
						// A single read of up to 1024 bytes is made, and the whole buffer becomes
						// the address string.
						byte[] buffer = new byte[1024];
						inputStream.read(buffer);
						inputStream.close();
						String szAddress = new String(buffer);
						mszHttpsSrv = szAddress;
						return true;
					} catch (Exception e) {
						is = new InputSource(instream);						
					}
					
				}else{
				    is = new InputSource(instream);

				}
			}else{
				is = new InputSource(instream);
			}
	      // 解析xml

	      xmlReader.parse(is);

	      // 获取解析出来的数据

	      mEXMLData = handler.mEXMLData;

	      // The parsed result value becomes the address; a null handler result throws here and is
	      // caught, giving false.
	      mszHttpsSrv = mEXMLData.getResultValue();
	      if(null != mszHttpsSrv){
	    	  bRet = true;
	      }
	      
	    }
	    catch (Exception e)

	    {

	    }

	    return bRet;

	  }
	
	/**
	 * Writes one request as a KSPay element. Its attributes carry the action, client, device,
	 * location, token and phone; child elements hold the parameters, the transaction date, time
	 * and log number, and a sign. Returns requestXml= plus that XML with the sign placeholder
	 * replaced by a digest. Returns null if payInfo is null or serializing throws, which makes
	 * HttpsPost throw at getBytes.
	 */
	private String PackagePostData(String doAction,PayInfo payInfo) 
	{
        String 				requestXmlStr = null;
        XmlSerializer 		serializer = Xml.newSerializer();
        StringWriter 		writer = new StringWriter();        
        String              transDate = "";
        String              transTime = "";
        String              transLogNo = "";
        String              sign = "";
        String              MD5 = "";
        
        if(payInfo == null) return requestXmlStr;
        
        // The crypto helper's setTransLogUpdate flag is false for these six actions and true for
        // all others; it is set before any other crypto call in this method.
        if(doAction.equals("UserRegister") || doAction.equals("UserUpdatePwd")||
           doAction.equals("PrepaidPay") || doAction.equals("JFPalCash") || doAction.equals("JFPalCardPay")||doAction.equals("BankCardBalance")){ 
        	 crypto.setTransLogUpdate(false);
        }else{
        	crypto.setTransLogUpdate(true);
        }        
        // The list is reused across requests and emptied here, so it holds only this request's
        // fields.
        if (signList == null) {
			signList = new ArrayList<MessageInfo>();
		}else {
			signList.clear();
		}
        
        try
        {
            serializer.setOutput(writer);
            //First node
            serializer.startTag(null, "KSPay");
            //application
            serializer.attribute(null, "application", doAction + ".Req");
            // Each field written also goes to AddSignParam under the same name, which keeps it
            // only when the value is non-blank.
            AddSignParam("application", doAction + ".Req");
            //appUser
            serializer.attribute(null, "appUser", Constants.APPUSER);
            AddSignParam("appUser", Constants.APPUSER);
            //latitude
            serializer.attribute(null, "c_latitude", HandSignActivity.cityLocationInfo.getLat());
            AddSignParam("c_latitude", HandSignActivity.cityLocationInfo.getLat());
            //longitude
            serializer.attribute(null, "c_longitude", HandSignActivity.cityLocationInfo.getLon());
            AddSignParam("c_longitude", HandSignActivity.cityLocationInfo.getLon());
            // 城市参数
            serializer.attribute(null, "c_area",  URLEncoder.encode(Constants.CITY_NAME, "UTF-8"));
            AddSignParam("c_area",  URLEncoder.encode(Constants.CITY_NAME, "UTF-8"));
            serializer.attribute(null, "c_postcode",  URLEncoder.encode(Constants.CITY_CODE, "UTF-8"));
            AddSignParam("c_postcode", URLEncoder.encode(Constants.CITY_CODE, "UTF-8"));       

            //version
            serializer.attribute(null, "version", Constants.CLIENTVERSION);
            AddSignParam("version", Constants.CLIENTVERSION);
            //osType
            serializer.attribute(null, "osType", Build.VERSION.RELEASE + "|android|" + Build.MODEL);
            AddSignParam("osType", Build.VERSION.RELEASE + "|android|" + Build.MODEL);
           
            //手机串号
            serializer.attribute(null, "mobileSerialNum", payInfo.getIMEI());
            AddSignParam("mobileSerialNum", payInfo.getIMEI());
            //IP
            serializer.attribute(null, "userIP", payInfo.getIPAddress());
            AddSignParam("userIP", payInfo.getIPAddress());
       
            //clientType
            serializer.attribute(null, "clientType", Constants.CLIENTTYPE);
            AddSignParam("clientType", Constants.CLIENTTYPE);

            //token
            if("MallqueryProductByType".equals(payInfo.getDoAction()) || "MallqueryProductByBarCode".equals(payInfo.getDoAction())
            		|| "MallqueryProductBySmallType".equals(payInfo.getDoAction()) || "MallselectProduct".equals(payInfo.getDoAction()) 
            		|| "MallproductTransExpenses".equals(payInfo.getDoAction())||"MalljfpaySubmitPayInfo".equals(payInfo.getDoAction())||"GolfqueryCityByType".equals(payInfo.getDoAction())||
           	     "GolfqueryAreaByCityType".equals(payInfo.getDoAction())||"GolfqueryAllByCityTypeArea".equals(payInfo.getDoAction())||"GolfqueryById".equals(payInfo.getDoAction())||
           	     "GolfjfpayReservation".equals(payInfo.getDoAction())|| "RentqueryCarCity".equals(payInfo.getDoAction())|| "RentgetDistanceByHours".equals(payInfo.getDoAction())||
           	     "RentgetCarInfo".equals(payInfo.getDoAction())||"RentjfpayCarReservation".equals(payInfo.getDoAction())|| "TourqueryHighByType".equals(payInfo.getDoAction())||"MallgetExchangeRate".equals(payInfo.getDoAction())){
            	serializer.attribute(null, "token", "0003");
            	AddSignParam("token", "0003");
            }else if("GetUserInstruction".equals(payInfo.getDoAction())|| "GetPublicNotice".equals(payInfo.getDoAction()) || "GetBankHeadQuarter".equals(payInfo.getDoAction())
            		|| "GetBankBranch".equals(payInfo.getDoAction()) || "ClientUpdate2".equals(payInfo.getDoAction())){
            	serializer.attribute(null, "token", "0000");
            	AddSignParam("token", "0000");
            }else{
                //token
                if(doAction.equals("GetMobileMac")){ 
                  serializer.attribute(null, "token","0002");
                  AddSignParam("token", "0002");
                }else if (doAction.equals("UserLogin")) {
                	serializer.attribute(null, "token","0000");
                	AddSignParam("token", "0000");
				}else if (doAction.equals("UserRegister")) {
					serializer.attribute(null, "token","0001");
					AddSignParam("token", "0001");
				}else if (doAction.equals("clientUpdate")) {
					serializer.attribute(null, "token","0006");
					AddSignParam("token", "0006");
				}else{
					serializer.attribute(null, "token",token);
					AddSignParam("token", token);
				}
            }
            	
            // The phone attribute is left out for these three actions.
            if(!doAction.equals("EnquiryOrder2") && !doAction.equals("RequestOrderSDK") && !doAction.equals("JFPalCardPaySDK")){
                serializer.attribute(null, "phone", payInfo.getPhoneNum()); 
                AddSignParam("phone", payInfo.getPhoneNum()); 
            }
            String signData = "";
            // parameter
           if(!"ClientUpdate2".equals(payInfo.getDoAction())&&!"GetBankHeadQuarter".equals(payInfo.getDoAction())){
        	   // Each service group below sends one parameter element, whose text is a URL-encoded
        	   // query string carrying its own sign. All other actions send one element per entry
        	   // in payInfo.getParams().
        	   if("MallqueryProductByType".equals(payInfo.getDoAction()) || "MallqueryProductByBarCode".equals(payInfo.getDoAction())
           		|| "MallqueryProductBySmallType".equals(payInfo.getDoAction()) || "MallselectProduct".equals(payInfo.getDoAction()) 
           		|| "MallproductTransExpenses".equals(payInfo.getDoAction())){
        		   // The pieces are joined with the literal text &amp;, which URL encoding writes
        		   // as %26amp%3B. For example, version=2&amp;osType=... becomes
        		   // version%3D2%26amp%3BosType%3D.... The osType value here is
        		   // Constants.CLIENTTYPE, not the osType attribute.
        		   signData = "version="+Constants.CLIENTVERSION+"&amp;osType="+Constants.CLIENTTYPE+"&amp;uuid="+payInfo.getIMEI()+payInfo.getNetShoppingEx().getRequestStr(payInfo.getDoAction());
        		   // The digest input is the same values joined with no names or separators, using
        		   // getRequestStrToSign instead of getRequestStr and ending with KEY; its digest
        		   // is appended as sign.
        		   MD5 = Constants.CLIENTVERSION+Constants.CLIENTTYPE+payInfo.getIMEI()+payInfo.getNetShoppingEx().getRequestStrToSign(payInfo.getDoAction())+KEY;
        		   String data = crypto.EncodeDigest(MD5.getBytes());
        		   signData = signData +"&amp;sign="+data;
        		   serializer.startTag(null, "parameter");
        		   serializer.text(URLEncoder.encode(signData,"UTF-8"));        		   
        		   serializer.endTag(null, "parameter");
        		   AddSignParam("parameter", URLEncoder.encode(signData, "UTF-8"));
        	   }else if("MalljfpaySubmitPayInfo".equals(payInfo.getDoAction())){
        		   // Same scheme as the Mall branch, but mobileNo comes after uuid in the query
        		   // string and the phone number comes after the IMEI in the digest input.
        		   signData = "version="+Constants.CLIENTVERSION+"&amp;osType="+Constants.CLIENTTYPE+"&amp;uuid="+payInfo.getIMEI()+"&amp;mobileNo="+payInfo.getPhoneNum()+payInfo.getNetShoppingEx().getRequestStr(payInfo.getDoAction());
        		   MD5 = Constants.CLIENTVERSION+Constants.CLIENTTYPE+payInfo.getIMEI()+payInfo.getPhoneNum()+payInfo.getNetShoppingEx().getRequestStrToSign(payInfo.getDoAction())+KEY;
        		   String data = crypto.EncodeDigest(MD5.getBytes());
        		   signData = signData +"&amp;sign="+data;
        		   serializer.startTag(null, "parameter");
        		   serializer.text(URLEncoder.encode(signData,"UTF-8"));        		   
        		   serializer.endTag(null, "parameter");
        		   AddSignParam("parameter", URLEncoder.encode(signData, "UTF-8"));
        	   }else if("GolfqueryCityByType".equals(payInfo.getDoAction())||
              	     "GolfqueryAreaByCityType".equals(payInfo.getDoAction())||"GolfqueryAllByCityTypeArea".equals(payInfo.getDoAction())||"GolfqueryById".equals(payInfo.getDoAction())||
              	     "GolfjfpayReservation".equals(payInfo.getDoAction())|| "TourqueryHighByType".equals(payInfo.getDoAction())){
        		   // Golf and Tour take their strings from getCommonServiceEx(), the Rent actions
        		   // from getCarRentalEx() and MallgetExchangeRate from getRateEx(). The query
        		   // string, digest input and element are built as in the Mall branch.
        		   signData = "version="+Constants.CLIENTVERSION+"&amp;osType="+Constants.CLIENTTYPE+"&amp;uuid="+payInfo.getIMEI()+payInfo.getCommonServiceEx().getRequestStr(payInfo.getDoAction());
        		   MD5 = Constants.CLIENTVERSION+Constants.CLIENTTYPE+payInfo.getIMEI()+payInfo.getCommonServiceEx().getRequestStrToSign(payInfo.getDoAction())+KEY;
        		   String data = crypto.EncodeDigest(MD5.getBytes());
        		   signData = signData +"&amp;sign="+data;
        		   serializer.startTag(null, "parameter");
        		   serializer.text(URLEncoder.encode(signData,"UTF-8"));        		   
        		   serializer.endTag(null, "parameter");
        		   AddSignParam("parameter", URLEncoder.encode(signData, "UTF-8"));
        	   }else if("RentqueryCarCity".equals(payInfo.getDoAction())|| "RentgetDistanceByHours".equals(payInfo.getDoAction())||
              	     "RentgetCarInfo".equals(payInfo.getDoAction())||"RentjfpayCarReservation".equals(payInfo.getDoAction())){
        		   signData = "version="+Constants.CLIENTVERSION+"&amp;osType="+Constants.CLIENTTYPE+"&amp;uuid="+payInfo.getIMEI()+payInfo.getCarRentalEx().getRequestStr(payInfo.getDoAction());
        		   MD5 = Constants.CLIENTVERSION+Constants.CLIENTTYPE+payInfo.getIMEI()+payInfo.getCarRentalEx().getRequestStrToSign(payInfo.getDoAction())+KEY;
        		   String data = crypto.EncodeDigest(MD5.getBytes());
        		   signData = signData +"&amp;sign="+data;
        		   serializer.startTag(null, "parameter");
        		   serializer.text(URLEncoder.encode(signData,"UTF-8"));        		   
        		   serializer.endTag(null, "parameter");
        		   AddSignParam("parameter", URLEncoder.encode(signData, "UTF-8"));
        	   }else if("MallgetExchangeRate".equals(payInfo.getDoAction())){
        		   signData = "version="+Constants.CLIENTVERSION+"&amp;osType="+Constants.CLIENTTYPE+"&amp;uuid="+payInfo.getIMEI()+payInfo.getRateEx().getRequestStr(payInfo.getDoAction());
        		   MD5 = Constants.CLIENTVERSION+Constants.CLIENTTYPE+payInfo.getIMEI()+payInfo.getRateEx().getRequestStrToSign(payInfo.getDoAction())+KEY;
        		   String data = crypto.EncodeDigest(MD5.getBytes());
        		   signData = signData +"&amp;sign="+data;
        		   serializer.startTag(null, "parameter");
        		   serializer.text(URLEncoder.encode(signData,"UTF-8"));        		   
        		   serializer.endTag(null, "parameter");
        		   AddSignParam("parameter", URLEncoder.encode(signData, "UTF-8"));
        	   }else{
        		   // Each entry is a HashMap whose "key" names the element and whose "value" is
        		   // its text. A blank value writes an empty element, and because AddSignParam
        		   // drops blank values, it is left out of signList.
        		   for(int i = 0;i < payInfo.getParams().size();i++){ //访问list集合中的数组           
        		   		serializer.startTag(null, (String) ((HashMap) payInfo.getParams().get(i)).get("key"));
        		   		if(StringUtils.isBlank((String) ((HashMap) payInfo.getParams().get(i)).get("value"))){
        		   			serializer.text("");
        		   			AddSignParam((String) ((HashMap) payInfo.getParams().get(i)).get("key"), "");
        		   		}else{
        		   			serializer.text((String) ((HashMap) payInfo.getParams().get(i)).get("value"));
        		   			AddSignParam((String) ((HashMap) payInfo.getParams().get(i)).get("key"), (String) ((HashMap) payInfo.getParams().get(i)).get("value"));
        		   		}
        		   		serializer.endTag(null, (String) ((HashMap) payInfo.getParams().get(i)).get("key"));
        		   }
        	   }
           }
           	
           
         //transDate
           transDate = crypto.getTransDate();
           // Date, time and log number come after the parameters in this order and are written for
           // every action.
           serializer.startTag(null, "transDate");
           serializer.text(transDate);
           serializer.endTag(null, "transDate");
           AddSignParam("transDate", transDate);  
         //transTime
           transTime = crypto.getTransTime();
           serializer.startTag(null, "transTime");
           serializer.text(transTime);
           serializer.endTag(null, "transTime");
           AddSignParam("transTime", transTime);  
         //transLogNo
           // JFPalCardPay uses the supplied transLogNo when present
           if(doAction.equals("JFPalCardPay") && !StringUtils.isBlank(payInfo.getTransLogNo())){            
               // JFPalCardPay reuses the caller's log number when one is given; in every other
               // case, or when it is blank, a fresh number comes from crypto.
               transLogNo = payInfo.getTransLogNo();
               serializer.startTag(null, "transLogNo");
               serializer.text(transLogNo);
               serializer.endTag(null, "transLogNo");
               AddSignParam("transLogNo", transLogNo);
           }else {
               transLogNo = crypto.getTransLogNo();
               serializer.startTag(null, "transLogNo");
               serializer.text(transLogNo);
               serializer.endTag(null, "transLogNo");
               AddSignParam("transLogNo", transLogNo);
           }
           // 排序并计算sign
        	Comparator comp = new CompareUtils();
        	// Sorted with CompareUtils; each name and then its value is then appended to sign in
        	// that order, and the result is logged.
        	Collections.sort(signList,comp);
        	for(int i2 = 0;i2 < signList.size();i2++){ //访问list集合中的数组 
        		
        		LogUtil.printInfo(signList.get(i2).getKey());
        		sign += signList.get(i2).getKey();

        		sign += signList.get(i2).getValue();

	        }
        	LogUtil.printInfo(sign+Constants.API_SIGN_KEY);
        	
        	// placeholder, replaced by the digest of the whole request below
        	sign = Constants.API_SIGN_KEY;
        	// The placeholder is written as the sign element's text, so it is part of the document
        	// that gets digested and is replaced afterwards.
        	serializer.startTag(null, "sign");
            serializer.text(sign);
            serializer.endTag(null, "sign");
        	
        	
           //End Node
            serializer.endTag(null, "KSPay");

            // flush must come before writer is read, or end tags could still sit in the
            // serializer.
            serializer.flush();
            
            sign = writer.toString();
            // Decoding and then re-encoding brings the document to one URL-encoded form before the
            // digest: existing %XX escapes are decoded, and the whole text is encoded again as
            // UTF-8. A % not followed by two hex digits makes decode throw, and the method returns
            // null.
            sign = URLDecoder.decode(sign,"UTF-8");
            sign = URLEncoder.encode(sign,"UTF-8");
            LogUtil.printInfo(sign);
            // The digest covers this encoded form, but the text sent is the serialized XML,
            // changed only in its sign.
            sign = crypto.EncodeDigest(sign.getBytes());
            requestXmlStr = "requestXml=" + writer.toString();
            // Every occurrence of the placeholder is replaced by the digest; replaceAll reads its
            // first argument as a regular expression.
            String rxml = requestXmlStr.replaceAll(Constants.API_SIGN_KEY, sign);
            return rxml;
        }
        catch (Exception e)
        {
        		// Any failure while building, including a null location or parameter entry,
        		// returns null instead of throwing.
        		e.printStackTrace();
                return null;
        }
    
	}
	
	/**
	 * Returns null, not an empty stream, for null, empty or whitespace-only input, so ParseXML
	 * gets a null stream; other text is turned into bytes in the platform default charset.
	 */
	private InputStream getStringStream(String sInputString)
	  {
		ByteArrayInputStream tInputStringStream = null;
	    if (sInputString != null && !sInputString.trim().equals(""))
	    {
	      tInputStringStream = new ByteArrayInputStream(sInputString
	          .getBytes());
	    }
	    	    
	    return tInputStringStream;
	  }
	
	/**
	 * Add parameter to signature
	 * @param key
	 * @param parameter
	 */
	private void AddSignParam(String key,String parameter){
	    // Blank values are dropped, so empty fields never enter signList.
	    if(!StringUtils.isBlank(parameter)){
	        MessageInfo message = new MessageInfo();
	        message.setKey(key);
	        message.setValue(parameter);
	        signList.add(message);
	    }
	}

}
