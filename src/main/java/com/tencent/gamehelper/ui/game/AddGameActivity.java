package com.tencent.gamehelper.ui.game;

/**
 * Adding games from the drawer: the game selection screen, whose subscription stores the new games
 * (the drawer's game list follows their storage events).
 */
public class AddGameActivity extends GameSelectActivity {
}
