/*
 * Turns XML read from a stream in a given character encoding into lists of category entities and
 * city entities, using an XmlPull parser. Each of the two static methods walks the parser's events
 * from start to end of the document. Each display element starts a new entity, the text of its
 * child tags fills that entity's fields, and the entity is appended to the result list when
 * display closes. The two methods share no state.
 */
package com.melrefen.util;

import com.melrefen.entity.Category;
import com.melrefen.entity.City;
import com.melrefen.entity.District;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParse {

	/**
	 * 解析拍摄品类的xml
	 * 
	 * @param inputStream
	 * @param encode
	 * @return 品类列表
	 * @throws Exception
	 */
	public static List<Category> parseCategoryXML(InputStream inputStream,
			String encode) throws Exception {
		List<Category> categorys = null;
		Category category = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser pull = factory.newPullParser();
		pull.setInput(inputStream, encode);
		int event = pull.getEventType();
		// The parser reports START_DOCUMENT first, so the first pass of the switch creates the
		// result list; the loop stops once next() returns END_DOCUMENT.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				categorys = new ArrayList<Category>();
				break;
			case XmlPullParser.START_TAG:
				if ("display".equals(pull.getName())) {
					category = new Category();
				} else if ("parent".equals(pull.getName())) {
					// nextText() reads the element's text and leaves the parser on that element's
					// END_TAG, so the next() below moves past the whole field.
					String parent = pull.nextText();
					category.setParent(parent);
				} else if ("son".equals(pull.getName())) {
					String son = pull.nextText();
					category.setSon(son);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("display".equals(pull.getName())) {
					// A category joins the list only when its display element closes, after its
					// parent and son fields are set.
					categorys.add(category);
					category = null;
				}
				break;
			default:
				break;
			}
			event = pull.next();
		}

		return categorys;
	}

	/***
	 * 解析预约城市的xml
	 * 
	 * @param inputStream
	 * @param encode
	 * @return 城市列表
	 * @throws Exception
	 */
	public static List<City> parseCityXML(InputStream inputStream, String encode)
			throws Exception {
		List<City> citys = null;
		City city = null;
		List<District> districts = null;
		District district = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser pull = factory.newPullParser();
		pull.setInput(inputStream, encode);
		int event = pull.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				citys = new ArrayList<City>();
				break;
			case XmlPullParser.START_TAG:

				if ("display".equals(pull.getName())) {
					city = new City();
					// Each display element gets a fresh district list, which is attached to the
					// city when that element closes.
					districts = new ArrayList<District>();

				} else if ("city".equals(pull.getName())) {
					String cityName = pull.nextText();
					city.setCity(cityName);
				} else if ("cityNo".equals(pull.getName())) {
					String cityNo = pull.nextText();
					city.setCityNo(cityNo);
				} else if ("district".equals(pull.getName())) {
					// The district is created here but is added to the list only when a later
					// circle tag is read; for district A, circle X, district B, only A is added.
					district = new District();
					String districtName = pull.nextText();
					district.setDistrict(districtName);
				} else if ("circle".equals(pull.getName())) {
					String circle = pull.nextText();
					district.setCircle(circle);
					districts.add(district);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("display".equals(pull.getName())) {
					city.setDistrict(districts);
					citys.add(city);
					city = null;
				}
				break;
			default:
				break;
			}
			event = pull.next();
		}

		return citys;
	}

}
