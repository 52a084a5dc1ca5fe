package core.schoox.players;

/** The audio lecture player: the Player, told "isAudio" by its caller. */
public class Player_Audio extends Player {
}
