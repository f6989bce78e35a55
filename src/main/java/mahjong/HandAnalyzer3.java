package mahjong;

import app.ByteArrays;

public class HandAnalyzer3 {
	public final static byte KIND_TRIPLE_HEAD = 0;
	public final static byte KIND_HEAD = 1;
	public final static byte KIND_QUAD = 2;
	public final static byte KIND_THIRTEEN_ORPHANS = 3;

	private GameState hand;

	public HandAnalyzer3(GameState hand) {
		this.hand = hand;
	}

	public byte[][] findPatterns() {
		// result[0] holds kinds and result[1] the matching value at the same index: a code index
		// for head and thirteen-orphans entries, a tile value for quad and triple-head entries.
		byte[][] result = new byte[2][0];

		checkTripleHead(result);
		findWinningPairs(result);
		findQuads(result);
		checkThirteenOrphans(result);

		return result;
	}

	// 代码为13且其值出现在手牌中的项
	private void checkThirteenOrphans(byte[][] result) {
		for (byte i = 0; i < hand.codeCount(); i++) {
			if (hand.codeAt(i) == 13) {
				byte j = 0;
				while (j < hand.cellCount()
						&& hand.cellAt(j) != hand.valueAt(i))
					j++;
				// j stops below cellCount only if some cell equals this entry's value.
				if (j < hand.cellCount()) {
					result[0] = ByteArrays.append(result[0], KIND_THIRTEEN_ORPHANS);
					result[1] = ByteArrays.append(result[1], i);
				}
			}
		}
	}

	// 检查连续4个一样的牌
	private void findQuads(byte[][] result) {
		byte[] cellsDesc = hand.getCells();
		byte sameCount;

		// i jumps to the end of each run, so a run of four is reported once; only adjacent equal
		// cells count.
		for (byte i = 0; i < cellsDesc.length - 3; i = sameCount) {
			sameCount = (byte) (i + 1);
			while (sameCount < i + 4
					&& cellsDesc[i] == cellsDesc[sameCount]) {
				sameCount++;
			}
			if (sameCount - i == 4) {
				result[0] = ByteArrays.append(result[0], KIND_QUAD);
				result[1] = ByteArrays.append(result[1], cellsDesc[i]);
			}
		}
	}

	// 代码为13且值等于将牌的项
	private void findWinningPairs(byte[][] result) {
		for (byte i = 0; i < hand.codeCount(); i++) {
			if (hand.codeAt(i) == 13
					&& hand.valueAt(i) == hand.getPivot()) {
				result[0] = ByteArrays.append(result[0], KIND_HEAD);
				result[1] = ByteArrays.append(result[1], i);
			}
		}
	}

	// 检查手牌中是否恰有三张将牌
	private void checkTripleHead(byte[][] result) {
		byte[] cells = hand.getCells();
		byte sameCount = 0;
		for (byte j = 0; j < cells.length; j++) {
			if (cells[j] == hand.getPivot())
				sameCount++;
		}

		// Exactly three matches count, so four pivot tiles add nothing here.
		if (sameCount == 3) {
			result[0] = ByteArrays.append(result[0], KIND_TRIPLE_HEAD);
			result[1] = ByteArrays.append(result[1], hand.getPivot());
		}
	}
}
