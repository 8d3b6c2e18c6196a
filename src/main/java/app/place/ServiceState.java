/*
 * Three service states: started, running, or switched server.
 */
package app.place;

public enum ServiceState
{
	eStarted, eRunning, eSwitchedServer;
}
