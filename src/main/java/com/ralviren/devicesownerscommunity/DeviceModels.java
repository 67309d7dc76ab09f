/*
 * Holds a manufacturer name and its models, each with a quantity string; ModelListFragment reads
 * devicemodel.
 */
package com.ralviren.devicesownerscommunity;

import java.util.List;

public class DeviceModels {
    public String devicemanufakturer;
    public List<Model> devicemodel;

    public static class Model {
        public String model;
        public String quantity;
    }
}
