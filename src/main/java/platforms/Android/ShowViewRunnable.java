/*
 * Creates the GameView on the UI thread, shows it, and marks contentReady so onActivityResult
 * won't show it again.
 */
package platforms.Android;

final class ShowViewRunnable implements Runnable {
	
	private SolonGame game;

	ShowViewRunnable(SolonGame owner) {
		game = owner;
	}
	
	@Override
	public final void run() {
		game.gameView = new GameView(game);
		game.setContentView(game.gameView);
		game.contentReady = true;
		game.gameView.onResume();
	}
}
