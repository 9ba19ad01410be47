package com.galvilor.core.piece;

/**
 * A part of a segment, what a scheduler's loadPiece takes; SnScheduler loads whole segments only.
 */
public class Piece {
}
