/*
 * Stand-in for the console SDK (norrolio.gameconsole.services), which no registry serves:
 * told when the console's social service, bound by ServiceUtils.bindSocialService, connects or drops.
 */
package norrolio.gameconsole.services;

public interface SocialServiceListener {
	void onConnected(SocialService socialService);

	void onDisconnected();
}
