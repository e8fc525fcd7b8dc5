package com.velreren.bridge;

/**
 * Receives every message that Java sends to the game's script.
 */
public interface IJavaToGame {
    void sendToGame(String jsonStr);
}
