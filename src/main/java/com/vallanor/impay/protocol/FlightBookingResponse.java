/*
 * Maps a flight booking response onto one FlightBookingModel holding the order id, amounts, member
 * account details and a cabin price change value. parseBody builds a fresh model each time, and
 * setBookingModel lets callers replace it afterwards.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.flight.Airport;
import com.vallanor.impay.flight.City;
import com.vallanor.impay.flight.FlightBookingModel;

import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class FlightBookingResponse extends ResponseMessage
{
	private List<City> cityList;
	private List<Airport> airPortList;
	private FlightBookingModel bookingModel;

	@Override
	protected void parseBody(JSONObject obj) throws ParseException
	{
		// A new model is built per parse, so a model fetched earlier is not altered by the next
		// parse.
		bookingModel = new FlightBookingModel();
		bookingModel.setOrderId((String) obj.get("orderId"));
		bookingModel.setCode((String) obj.get("code"));
		bookingModel.setTotalMoney((String) obj.get("totalMoney"));
		// actualMoney and allTotalMoney are set only when present, while the other fields become
		// null when missing; each value must be a JSON string or the cast fails.
		if (obj.containsKey("actualMoney"))
		{
			bookingModel.setActualMoney((String) obj.get("actualMoney"));
		}
		if (obj.containsKey("allTotalMoney"))
		{
			bookingModel.setAllTotalMoney((String) obj.get("allTotalMoney"));
		}
		bookingModel.setIsFirst((String) obj.get("isFirst"));
		bookingModel.setMemberId((String) obj.get("memberId"));
		bookingModel.setEmail((String) obj.get("email"));
		bookingModel.setPassword((String) obj.get("password"));
		bookingModel.setWebAccount((String) obj.get("webAccount"));
		bookingModel.setXlbAccount((String) obj.get("xlbAccount"));
		bookingModel.setCabinPriceChange((String) obj.get("cabinPriceChange"));
	}

	public List<City> getCityList()
	{
		return cityList;
	}

	public List<Airport> getAirPortList()
	{
		return airPortList;
	}

	public FlightBookingModel getBookingModel()
	{
		return bookingModel;
	}

	public void setBookingModel(FlightBookingModel bookingModel)
	{
		this.bookingModel = bookingModel;
	}

}
