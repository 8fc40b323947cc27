/*
 * Turns a JSON response body into a list of CarRental. parseBody replaces the list on each call
 * and converts every resultBean object in order. getcommonServicesList returns that list, which is
 * null before any parse.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.tourism.CarRental;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class CarRentalSearchResponseMessage extends QZResponseMessage {

    ArrayList<CarRental> carRentalsList;

    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        carRentalsList = new ArrayList<CarRental>();

        // A missing resultBean gives an empty list.
        JSONArray carRentals = (JSONArray) obj.get("resultBean");
        if (carRentals != null) {
            extractCarRentalInfos(carRentals, carRentalsList);
        }
    }

    private void extractCarRentalInfos(JSONArray carRentals, List<CarRental> carRentalsList) {
        for (int i = 0; i < carRentals.size(); ++i) {
            JSONObject carRentalJson = (JSONObject) carRentals.get(i);

            CarRental cr = new CarRental();

            // String.valueOf accepts an id sent either as a number or as text, but a missing id
            // becomes the four-letter string "null".
            cr.setId(String.valueOf(carRentalJson.get("id")));
            // The remaining fields are cast, so a missing key sets null and a non-string value
            // throws ClassCastException.
            cr.setCarName((String) carRentalJson.get("carName"));
            cr.setMostPeople((String) carRentalJson.get("mostPeople"));
            cr.setBusinessType((String) carRentalJson.get("businessType"));
            cr.setDayPrice((String) carRentalJson.get("dayPrice"));
            cr.setNightPrice((String) carRentalJson.get("nightPrice"));
            cr.setIsNightPrice((String) carRentalJson.get("isNightPrice"));
            cr.setOverDistancePrice((String) carRentalJson.get("overDistancePrice"));
            cr.setHoursPrice((String) carRentalJson.get("hoursPrice"));
            cr.setDriverServiceFee((String) carRentalJson.get("driverServiceFee"));
            cr.setPicPath((String) carRentalJson.get("picPath"));
            cr.setCompany((String) carRentalJson.get("company"));

            carRentalsList.add(cr);
        }
    }

    public ArrayList<CarRental> getcommonServicesList() {
        return carRentalsList;
    }

    @Override
    public String toString() {
        return "";
    }

}
