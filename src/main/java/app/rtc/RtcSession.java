/*
 * Empty type; WebRtcManager implements it and the tests cast back to it.
 */
package app.rtc;

public interface RtcSession {}
