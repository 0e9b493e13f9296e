package com.ixdania.weather;

import java.util.ArrayList;

//This class is the item array model for the Recycler View
public class HourlyForecastList {
    //Instance
    private ArrayList items;

    //Constructor
    public HourlyForecastList() {
        this.items = new ArrayList<>();
    }

    //Getters and Adders
    public ArrayList getItems () {
        // This returns the live list itself. HourlyForecastAdapter keeps this same reference.
        return items;
    }

    public void addItem (HourlyForecast mf) {
        items.add(mf);
    }
}
