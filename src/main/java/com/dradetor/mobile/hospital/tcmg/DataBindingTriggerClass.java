package com.dradetor.mobile.hospital.tcmg;

/**
 * Trigger Data Binding generation for layout files that aren't directly referenced by compiled java source.
 * This class is never used and can be safely deleted with no impact to the app.
 */
public class DataBindingTriggerClass {}
