/*
 * Collects one XML reply into an EpaymentXMLData as a SAX handler. startElement copies attributes
 * of a few known elements (the JFPay root, result, product, distances, money, golf, carhire,
 * barCode and orderNumber). characters appends element text into a shared StringBuilder, and
 * endElement hands that text to the setter for the closing tag and then empties the buffer. The
 * buffer is created in startDocument, so the parser must call that first. Tags are matched on
 * localName, which SAX fills only when namespace processing is on, and callers read the result
 * from the public mEXMLData field after parsing.
 */
package com.vallanor.impay.xml;

import com.vallanor.impay.utils.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
* 解析XML 
*/
public class EpaymentXMLHandler extends DefaultHandler {

	/**
	 * One data object per handler, filled across the whole parse; startDocument does not replace
	 * it, so a second document parsed with this handler keeps earlier values unless cleanValue is
	 * called first.
	 */
	public EpaymentXMLData mEXMLData = new EpaymentXMLData();
	/**
	 * Text buffer shared by all elements; it holds whatever was appended since the last reset, so
	 * correct values depend on the resets in startElement and endElement.
	 */
	private StringBuilder builder;

	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
		super.startDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text across several characters calls, so the chunks are
		// appended rather than assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Each branch stores the text gathered since the last reset. For example, with respCode
		// containing 00, the start of respCode clears the buffer, characters appends 00, and here
		// setResultValue receives 00. An element that wraps children receives only the text that
		// follows its last child's end.
		if (localName.equals("respCode")) {
			mEXMLData.setResultValue(builder.toString());
		} else if (localName.equals("respDesc")) {
			mEXMLData.setResultMessage(builder.toString());
		} else if (localName.equals("sign")) {
			mEXMLData.setSign(builder.toString());
		} else if (localName.equals("mustUpdate")) {
			mEXMLData.setUpdateMust(builder.toString());
		} else if (localName.equals("newVersion")) {
			mEXMLData.setUpdateVersion(builder.toString());
		} else if (localName.equals("updatePath")) {
			mEXMLData.setUpdateUrl(builder.toString());
		} else if (localName.equals("userName")) {
			mEXMLData.setUserName(builder.toString());
		} else if (localName.equals("availableAmt")) {
			// availableAmt and balance both go into mBalance, so the later one in the document
			// wins.
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("balance")) {
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("cashAvailableAmt")) {
			mEXMLData.setBalanceB(builder.toString());
		} else if (localName.equals("lastDetail")) {
			mEXMLData.setLastDetail(builder.toString());
		} else if (localName.equals("detailCnt")) {
			mEXMLData.setDetailCnt(builder.toString());
		} else if (localName.equals("paymentDetail")) {
			mEXMLData.setTransSet(builder.toString());
		} else if (localName.equals("numOfCard")) {
			// ignored
		} else if (localName.equals("cardList")) {
			mEXMLData.setCardInfoList(builder.toString());
		} else if (localName.equals("realName")
				|| localName.equals("merchantName")) {
			// realName and merchantName share one field.
			mEXMLData.setRealName(builder.toString());
		} else if (localName.equals("cashAmt")) {
			mEXMLData.setCashAmt(builder.toString());
		} else if (localName.equals("token")) {
			mEXMLData.setToken(builder.toString());
		} else if (localName.equals("cardAlias")) {
			mEXMLData.setName(builder.toString());
		} else if (localName.equals("balance")) {
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("orderId")) {
			mEXMLData.setOrderId(builder.toString());
		} else if (localName.equals("realAmt")) {
			mEXMLData.setRealAmt(builder.toString());
		} else if (localName.equals("payMode")
				|| localName.equals("payTools")) {
			// payMode and payTools share one field.
			mEXMLData.setPayMode(builder.toString());
		}else if (localName.equals("cardIdx")) {
			mEXMLData.setCardIdx(builder.toString());
		}else if (localName.equals("data")) {
			mEXMLData.setJSONData(builder.toString());
		}
        else if (localName.equals("dataType")) {
            mEXMLData.setDataType(builder.toString());
        }
        else if (localName.equals("authenFlag")) {
            mEXMLData.setFlag(builder.toString());
        }else if (localName.equals("certPid")) {
            mEXMLData.setIdentity(builder.toString());
        }else if (localName.equals("certType")) {
            mEXMLData.setType(builder.toString());
        }else if (localName.equals("printInfo")) {
            mEXMLData.setPrintInfo(builder.toString());
        }else if (localName.equals("feeCode")) {
            mEXMLData.setFeeCode(builder.toString());
        }else if (localName.equals("signKey")) {
            mEXMLData.setSignKey(builder.toString());
        }else if (localName.equals("amount")) {
            mEXMLData.setAmount(builder.toString());
        }
        else if (localName.equals("bill_flag")) {
            mEXMLData.setBill_flag(builder.toString());
        }

        // Reset after every closing tag, including tags not matched above, so the next element
        // starts with an empty buffer.
        builder.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// This test has no else, so JFPay also falls into the final else branch below, which
		// clears the buffer.
		if (localName.equals("JFPay") == true) {
			mEXMLData.setApplication(attributes.getValue("application"));
			mEXMLData.setVersion(attributes.getValue("version"));
			mEXMLData.setOsType(attributes.getValue("osType"));
			mEXMLData.setAppUser(attributes.getValue("appUser"));
			mEXMLData.setClientType(attributes.getValue("clientType"));
			mEXMLData.setIMEI(attributes.getValue("mobileSerialNum"));
		}
		if (localName.equals("result") == true) {
			// respCode and respDesc text can later overwrite these attribute values, since both
			// write the same fields.
			mEXMLData.setResultValue(attributes.getValue("value"));
			mEXMLData.setResultMessage(attributes.getValue("message"));
		} else if (localName.equals("product") == true) {
			// Every product attribute goes into the single ProductInfo from getProductInfo; an
			// absent attribute makes Attributes.getValue return null.
			mEXMLData.getProductInfo().setProductId(
					attributes.getValue("id"));
			mEXMLData.getProductInfo().setProductBarcode(
					attributes.getValue("barCode"));
			mEXMLData.getProductInfo().setProductName(
					attributes.getValue("productName"));
			mEXMLData.getProductInfo().setProductImage(
					attributes.getValue("productImage"));
			mEXMLData.getProductInfo().setProductType(
					attributes.getValue("productType"));
			mEXMLData.getProductInfo().setProductParPrice(
					attributes.getValue("parPrice"));
			mEXMLData.getProductInfo().setProductSellPrice(
					attributes.getValue("sellPrice"));
			mEXMLData.getProductInfo().setProductInfo(
					attributes.getValue("productIntro"));
			mEXMLData.getProductInfo().setIsInStock(
					attributes.getValue("isInstock"));
			mEXMLData.getProductInfo().setProductSpec(
					attributes.getValue("productSpec"));
			mEXMLData.getProductInfo().setProductUnit(
					attributes.getValue("productUnit"));
			mEXMLData.getProductInfo().setProductProvider(
					attributes.getValue("provider"));
		} else if (localName.equals("distances") == true) {
			mEXMLData.setDistance(attributes.getValue("value"));
		} else if (localName.equals("money") == true) {
			mEXMLData.setMoney(attributes.getValue("value"));
		} else if (localName.equals("golf") || localName.equals("carhire")
				|| localName.equals("barCode")) {
			// 保存订单号和总价
			mEXMLData.setOrderId(attributes.getValue("orderNumber"));
			// These three element kinds skip the buffer reset and the super call of the else
			// branch, so any text appended before them stays in the buffer until the next reset.
			mEXMLData.setCashAmt(attributes.getValue("totalPrice"));
			LogUtil.printInfo(mEXMLData.getOrderId());
			LogUtil.printInfo(mEXMLData.getCashAmt());
		} else {
			// orderNumber carries its order id in a value attribute and still gets the buffer
			// reset below.
			if (localName.equals("orderNumber")) {
				mEXMLData.setOrderId(attributes.getValue("value"));
			}

			// Clears text left from before this element so only its own content is collected.
			builder.setLength(0);
			super.startElement(uri, localName, qName, attributes);
		}
	}
}
