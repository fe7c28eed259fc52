/*
 * One no-argument callback: it signals a change but carries no details.
 */
package com.torvibex.app.ext.telco.manager;

/**
 * Told whenever the transmitter, the highlight volumes or a setting of the TelcoManager changes.
 */
public interface TelcoListener
{
    void changedTelco();
}
