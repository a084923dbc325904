/*
 * Empty marker posted on EventBus after EnhanceActivity starts a Wi-Fi scan.
 */
package com.torroren.goldt.mywifi.event;

public class EnhanceEvent {
}
