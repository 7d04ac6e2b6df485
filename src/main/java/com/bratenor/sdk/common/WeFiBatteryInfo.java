package com.bratenor.sdk.common;

import android.os.Parcelable;

/**
 * A class which encapsulates Battery status information.
 */
public class WeFiBatteryInfo extends WeFiParcelable implements Parcelable {
    /**
     * The current battery health.
     */
    private WeFiBatteryHealth m_health;
    /**
     * The current battery small icon resource ID.
     */
    private int m_iconSmall;
    /**
     * The current battery level.
     */
    private int m_level;
    /**
     * Indicates how the device is plugged.
     */
    private WeFiPowerSupply m_plugged;
    /**
     * Indicates if a battery is present or not.
     */
    private boolean m_present;
    /**
     * The battery maximum level.
     */
    private int m_scale;
    /**
     * The battery status.
     */
    private WeFiBatteryStatus m_status;
    /**
     * The battery technology.
     */
    private String m_technology;
    /**
     * The battery temperature.
     */
    private int m_temperature;
    /**
     * The battery voltage.
     */
    private int m_voltage;

    /**
     * Status starts as UNKNOWN. Health and plugged start null and every int starts at 0, so
     * getChargePercentage() returns 0 until a scale is set.
     */
    public WeFiBatteryInfo() {
        m_status = WeFiBatteryStatus.UNKNOWN;
    }

    /**
     * @param health The health to set
     */
    public void setHealth(WeFiBatteryHealth health) {
        this.m_health = health;
    }

    /**
     * @return The health
     */
    public WeFiBatteryHealth getHealth() {
        return m_health;
    }

    /**
     * @param iconSmall The iconSmall resource ID to set
     */
    public void setIconSmall(int iconSmall) {
        this.m_iconSmall = iconSmall;
    }

    /**
     * @return The iconSmall resource ID
     */
    public int getIconSmall() {
        return m_iconSmall;
    }

    /**
     * @param level The level to set
     */
    public void setLevel(int level) {
        this.m_level = level;
    }

    /**
     * @return The level
     */
    public int getLevel() {
        return m_level;
    }

    /**
     * @param plugged The power supply to set
     */
    public void setPlugged(WeFiPowerSupply plugged) {
        this.m_plugged = plugged;
    }

    /**
     * @return The power supply
     */
    public WeFiPowerSupply getPlugged() {
        return m_plugged;
    }

    /**
     * @param present The present to set
     */
    public void setPresent(boolean present) {
        this.m_present = present;
    }

    /**
     * @return The present
     */
    public boolean getPresent() {
        return m_present;
    }

    /**
     * @param scale The scale to set
     */
    public void setScale(int scale) {
        // A scale of 0 makes getChargePercentage() return 0.
        this.m_scale = scale;
    }

    /**
     * @return The scale
     */
    public int getScale() {
        return m_scale;
    }

    /**
     * @param status The status to set
     */
    public void setStatus(WeFiBatteryStatus status) {
        this.m_status = status;
    }

    /**
     * @return The status
     */
    public WeFiBatteryStatus getStatus() {
        return m_status;
    }

    /**
     * @param technology The technology to set
     */
    public void setTechnology(String technology) {
        this.m_technology = technology;
    }

    /**
     * @return The technology
     */
    public String getTechnology() {
        return m_technology;
    }

    /**
     * @param temperature The temperature to set
     */
    public void setTemperature(int temperature) {
        this.m_temperature = temperature;
    }

    /**
     * @return The temperature
     */
    public int getTemperature() {
        return m_temperature;
    }

    /**
     * @param voltage The voltage to set
     */
    public void setVoltage(int voltage) {
        this.m_voltage = voltage;
    }

    /**
     * @return The voltage
     */
    public int getVoltage() {
        return m_voltage;
    }

    /**
     * Gets the charge percentage of the battery.
     * @return The battery charge percentage
     */
    public int getChargePercentage() {
        // Multiplies before dividing so integer division still yields a whole percent: level 57 of
        // scale 200 gives 5700 / 200 = 28, with 28.5 truncated. A zero scale returns 0 instead of
        // throwing ArithmeticException.
        return m_scale == 0 ? 0 : m_level * 100 / m_scale;
    }

    /**
     * Makes this <code>WeFiBatteryInfo</code> object
     * a shallow copy of <code>aWeFiBatteryInfo</code>
     * @param aWeFiBatteryInfo the source object
     */
    public void shallowClone(WeFiBatteryInfo aWeFiBatteryInfo) {
        // A null source leaves every field unchanged. Enum constants and the technology string are
        // shared by reference with the source, not duplicated.
        if (null != aWeFiBatteryInfo) {
            this.m_health = aWeFiBatteryInfo.getHealth();
            this.m_iconSmall = aWeFiBatteryInfo.getIconSmall();
            this.m_level = aWeFiBatteryInfo.getLevel();
            this.m_plugged = aWeFiBatteryInfo.getPlugged();
            this.m_present = aWeFiBatteryInfo.getPresent();
            this.m_scale = aWeFiBatteryInfo.getScale();
            this.m_status = aWeFiBatteryInfo.getStatus();
            this.m_technology = aWeFiBatteryInfo.getTechnology();
            this.m_temperature = aWeFiBatteryInfo.getTemperature();
            this.m_voltage = aWeFiBatteryInfo.getVoltage();
        }
    }

    @Override
    public String toString() {
        // iconSmall is not printed. ChargePercentage is computed on each call, not stored.
        StringBuilder retVal = new StringBuilder();

        retVal.append("Health=");
        retVal.append(m_health);
        retVal.append(", ");
        retVal.append("Level=");
        retVal.append(m_level);
        retVal.append(", ");
        retVal.append("Power=");
        retVal.append(m_plugged);
        retVal.append(", ");
        retVal.append("Present=");
        retVal.append(m_present);
        retVal.append(", ");
        retVal.append("Scale=");
        retVal.append(m_scale);
        retVal.append(", ");
        retVal.append("Status=");
        retVal.append(m_status);
        retVal.append(", ");
        retVal.append("Technology=");
        retVal.append(m_technology);
        retVal.append(", ");
        retVal.append("Temperature=");
        retVal.append(m_temperature);
        retVal.append(", ");
        retVal.append("Voltage=");
        retVal.append(m_voltage);
        retVal.append(", ");
        retVal.append("ChargePercentage=");
        retVal.append(getChargePercentage());

        return retVal.toString();
    }
}
