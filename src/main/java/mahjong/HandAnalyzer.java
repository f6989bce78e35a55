/*
 * Decides whether a hand plus one winning tile forms a complete winning hand, scores it in fan,
 * and lists the kans a hand can declare. The full constructor sorts the concealed tiles together
 * with the winning tile and tries four greedy decompositions in turn. The first one that places
 * every tile sets resolved, and the declared melds are then added to its groups. isWinningHand and
 * calculateFan test scoring patterns against groups, and isFullFlush and isHalfFlush re-sort
 * groups by tile as they go. findKans, used with the one-argument constructor, reads only the
 * player's cells, declared melds and pivot.
 */
package mahjong;

import java.util.Vector;

import app.ByteArrays;

public class HandAnalyzer extends MeldAnalyzer {
	/**
	 * These are the third-column flags in groups: declared melds carry DECLARED, and everything
	 * matched from the hand carries CONCEALED.
	 */
	public final static byte CONCEALED=0;
	public final static byte DECLARED=1;
	/**
	 * Dragon tile values, matched by hasPungOf and the three-dragon patterns.
	 */
	public final static byte FIRST_DRAGON=41;
	public final static byte SECOND_DRAGON=42;
	public final static byte THIRD_DRAGON=43;
	// The kans that findKans offers, numbered as GameState.declareKan takes them.
	public final static byte KIND_THREE_AND_DRAWN=0;
	public final static byte KIND_PUNG_AND_DRAWN=1;
	public final static byte KIND_QUAD=2;
	public final static byte KIND_PUNG_AND_HELD=3;

	// Each entry: {kind (1 run, 2 three of a kind, 3 pair), tile, 1 for declared melds}
	private byte[][] groups=new byte[0][];
	private byte seatWindTile;
	private GameState player;
	// Set when one of the four strategies resolves the whole hand.
	private boolean resolved;

	public HandAnalyzer(GameState player, byte winningTile, byte wind) {
		super(player);

		this.player=player;
		// Shifts the wind by 31 to its tile, so hasSeatWindPung can match it against group tiles.
		this.seatWindTile=(byte)(wind+31);

		byte[] tiles=ByteArrays.append(this.player.getCells(),winningTile);
		ByteArrays.sort(tiles);
		// The low-scan strategies are tried first, and || stops at the first success, so groups
		// holds the result of that strategy. The order matters: 1,1,1,2,3 fails when the three of
		// a kind is taken first, because 2 and 3 are left without a set. It resolves when the run
		// 1-2-3 is taken first and the remaining 1,1 becomes the pair.
		if (matchFourthOrder(tiles)||
			matchThirdOrder(tiles)||
			matchSecondOrder(tiles)||
			matchFirstOrder(tiles)) {
			resolved=true;
			// Declared melds are stored with flag 1, so hasThreeConcealedPungs can skip them. Codes 10, 11
			// and 12 become runs, with the value shifted by 0, -1 and -2 so the stored tile is the
			// lowest one. For example, code 11 with value 5 is stored as 4. Every other code
			// becomes kind 2 with its value unshifted.
			for (byte a=0; a<this.player.codeCount(); a++) {
				groups=ByteArrays.append(groups,
					new byte[]{
						this.player.codeAt(a)==10||
						this.player.codeAt(a)==11||
						this.player.codeAt(a)==12
						?(byte)1:(byte)2,
						(byte)(this.player.valueAt(a)+
							(this.player.codeAt(a)!=12?
							(this.player.codeAt(a)!=11?0:-1):-2)),
						DECLARED
					});
			}
			// Sorting by kind puts runs first, then three of a kinds, then pairs.
			ByteArrays.sortByColumn(groups,(byte)0);
		}
	}

	/**
	 * Only for findKans: no hand is matched, so it is no win.
	 */
	public HandAnalyzer(GameState player) {
		super(player);
		this.player=player;
	}

	/**
	 * Scans from the highest sorted tile downward. Each strategy resets groups, so a failed
	 * attempt leaves no stale entries for the next one.
	 */
	private boolean matchFirstOrder(byte[] tiles) {
		groups=new byte[0][];
		byte[] attributes=new byte[tiles.length];

		// The loop stops once any tile is skipped, because the hand can then no longer resolve, or
		// once every tile is placed. attributes starts all zero, and each take method marks its
		// tiles with the group kind.
		while (countSkipped(attributes)==0&&
			   countUnassigned(attributes)!=0) {
			byte pos;
			pos=lastUnassignedIndex(attributes);
			// The preference here is three of a kind, then pair, then run, each anchored on the
			// highest unplaced tile.
			if (takePungHigh(tiles,attributes,pos)||
				takePairHigh(tiles,attributes,pos)||
				takeStraightHigh(tiles,attributes,pos)) {
			} else {
				attributes[pos]=SKIPPED; // no set found for this tile
			}
		}

		return isResolved(attributes);
	}

	private boolean matchSecondOrder(byte[] tiles) {
		groups=new byte[0][];
		byte[] attributes=new byte[tiles.length];

		while (countSkipped(attributes)==0&&
			   countUnassigned(attributes)!=0) {
			byte pos;
			pos=lastUnassignedIndex(attributes);
			// Uses the same high scan as matchFirstOrder but tries the run first, then three of a
			// kind, then pair.
			if (takeStraightHigh(tiles,attributes,pos)||
				takePungHigh(tiles,attributes,pos)||
				takePairHigh(tiles,attributes,pos)) {
			} else {
				attributes[pos]=SKIPPED;
			}
		}

		return isResolved(attributes);
	}

	private boolean matchThirdOrder(byte[] tiles) {
		groups=new byte[0][];
		byte[] attributes=new byte[tiles.length];

		while (countSkipped(attributes)==0&&
			   countUnassigned(attributes)!=0) {
			byte pos;
			// Scans from the lowest unplaced tile, preferring three of a kind, then pair, then
			// run.
			pos=firstUnassignedIndex(attributes);
			if (takePungLow(tiles,attributes,pos)||
				takePairLow(tiles,attributes,pos)||
				takeStraightLow(tiles,attributes,pos)) {
			} else {
				attributes[pos]=SKIPPED;
			}
		}

		return isResolved(attributes);
	}

	private boolean matchFourthOrder(byte[] tiles) {
		groups=new byte[0][];
		byte[] attributes=new byte[tiles.length];

		while (countSkipped(attributes)==0&&
			   countUnassigned(attributes)!=0) {
			byte pos;
			// A low scan that tries the run first, then three of a kind, then pair.
			pos=firstUnassignedIndex(attributes);
			if (takeStraightLow(tiles,attributes,pos)||
				takePungLow(tiles,attributes,pos)||
				takePairLow(tiles,attributes,pos)) {
			} else {
				attributes[pos]=SKIPPED;
			}
		}

		return isResolved(attributes);
	}

	private boolean takePairHigh(byte[] tiles,byte[] attributes,byte pos) {
		boolean found=false;
		// Looks for another unmatched copy below pos; both positions are marked 3 and a pair group
		// is added.
		byte pair=findUnmatchedBelow(tiles,tiles[pos],attributes,
			(byte)(pos-1));
		if (pair!=-1) {
			attributes[pos]=3;
			attributes[pair]=3;
			found=true;
			groups=ByteArrays.append(groups,
					new byte[]{3,tiles[pos],CONCEALED});
		}
		return found;
	}

	private boolean takePungHigh(byte[] tiles,byte[] attributes,byte pos) {
		boolean found=false;
		byte pair=findUnmatchedBelow(tiles,tiles[pos],attributes,
			(byte)(pos-1));
		if (pair!=-1) {
			// The third copy is searched below the second, so three distinct positions are used.
			byte third=findUnmatchedBelow(tiles,tiles[pos],attributes,
				(byte)(pair-1));
			if (third!=-1) {
				attributes[pos]=2;
				attributes[pair]=2;
				attributes[third]=2;
				found=true;
				groups=ByteArrays.append(groups,
						new byte[]{2,tiles[pos],CONCEALED});
			}
		}
		return found;
	}

	private boolean takeStraightHigh(byte[] tiles,byte[] attributes,byte pos) {
		boolean found=false;
		// Only suited tiles (at most 30) ending in 3 or more can top a run. For 15 the run needs
		// 14 and 13 below it, and the group stores 13, the lowest tile.
		if ((tiles[pos]<=30)&&
			(tiles[pos]%10>=3)) {
			byte pair=findUnmatchedBelow(tiles,(byte)(tiles[pos]-1),attributes,
				(byte)(pos-1));
			if (pair!=-1) {
				byte third=findUnmatchedBelow(tiles,(byte)(tiles[pos]-2),attributes,
					(byte)(pair-1));
				if (third!=-1) {
					attributes[pos]=1;
					attributes[pair]=1;
					attributes[third]=1;
					found=true;
					groups=ByteArrays.append(groups,
							new byte[]{1,tiles[third],CONCEALED});
				}
			}
		}
		return found;
	}

	private boolean takePairLow(byte[] tiles,byte[] attributes,byte pos) {
		boolean found=false;
		byte pair=findUnmatchedAbove(tiles,tiles[pos],attributes,
			(byte)(pos+1));
		if (pair!=-1) {
			attributes[pos]=3;
			attributes[pair]=3;
			found=true;
			groups=ByteArrays.append(groups,
					new byte[]{3,tiles[pos],CONCEALED});
		}
		return found;
	}

	private boolean takePungLow(byte[] tiles,byte[] attributes,byte pos) {
		boolean found=false;
		byte pair=findUnmatchedAbove(tiles,tiles[pos],attributes,
			(byte)(pos+1));
		if (pair!=-1) {
			byte third=findUnmatchedAbove(tiles,tiles[pos],attributes,
				(byte)(pair+1));
			if (third!=-1) {
				attributes[pos]=2;
				attributes[pair]=2;
				attributes[third]=2;
				found=true;
				groups=ByteArrays.append(groups,
						new byte[]{2,tiles[pos],CONCEALED});
			}
		}
		return found;
	}

	private boolean takeStraightLow(byte[] tiles,byte[] attributes,byte pos) {
		boolean found=false;
		// Only suited tiles ending in 7 or less can start a run upward. A 7 takes 8 and 9, and the
		// group stores the starting tile.
		if ((tiles[pos]<=30)&&
			(tiles[pos]%10<=7)) {
			byte pair=findUnmatchedAbove(tiles,(byte)(tiles[pos]+1),attributes,
				(byte)(pos+1));
			if (pair!=-1) {
				byte third=findUnmatchedAbove(tiles,(byte)(tiles[pos]+2),attributes,
					(byte)(pair+1));
				if (third!=-1) {
					attributes[pos]=1;
					attributes[pair]=1;
					attributes[third]=1;
					found=true;
					groups=ByteArrays.append(groups,
							new byte[]{1,tiles[pos],CONCEALED});
				}
			}
		}
		return found;
	}

	/**
	 * True for a resolved hand when any single scoring pattern holds, or when the player is in the
	 * initial state.
	 */
	public boolean isWinningHand() {
		return resolved&&((player.isInitial())||
					hasSeatWindPung()||
					hasFirstDragonPung()||
					hasSecondDragonPung()||
					hasThirdDragonPung()||
					isAllRuns()||
					isNoTerminals()||
					hasTwoIdenticalRuns()||
					isPureStraight()||
					hasTerminalOrHonorInEachGroup()||
					hasThreeConcealedPungs()||
					isAllPungs()||
					isLittleThreeDragons()||
					isSevenPairs()||
					isHalfFlush()||
					isAllTerminals()||
					isFullFlush()||
					isBigThreeDragons());
	}

	private boolean isBigThreeDragons() { //6 FAN
		return hasFirstDragonPung()&&hasSecondDragonPung()&&hasThirdDragonPung();
	}

	private boolean isFullFlush() { //6 FAN
		boolean yes=true;
		// The sort by tile puts the smallest group first. If that group is suited, every group
		// must share its tens digit; if it is an honor, the check stays true.
		ByteArrays.sortByColumn(groups,(byte)1);
		if (groups[0][1]<=30) { //NOT HONOR
			for (byte a=0; yes&&a<groups.length; a++) {
				yes=(groups[a][1]/10==groups[0][1]/10);
			}
		}
		return yes;
	}

	private boolean isAllTerminals() { //3 FAN
		boolean yes=true;
		// Every group must be a three of a kind or a pair of a suited 1 or 9.
		for (byte a=0; yes&&a<groups.length; a++) {
			yes=(groups[a][0]!=1)&&(groups[a][1]<30)&&
				((groups[a][1]%10==1)||
				 (groups[a][1]%10==9));
		}
		return yes;
	}

	private boolean isHalfFlush() { //3 FAN
		boolean yes=true;
		ByteArrays.sortByColumn(groups,(byte)1);
		// After the sort, suited groups come first, and each must share the first group's suit.
		// The scan stops at the first honor, so honors may be mixed in.
		for (byte a=0; yes&&a<groups.length; a++) {
			if (groups[a][1]<30) {
				yes=(groups[a][1]/10==groups[0][1]/10);
			} else {
				break;
			}
		}
		return yes;
	}

	private boolean isSevenPairs() { //2 FAN
		return (countPairs()==7);
	}

	/**
	 * Requires at least one kind 3 group; the scan has no other bound. Which pair it finds depends
	 * on the current order of groups, which isFullFlush and isHalfFlush change.
	 */
	private boolean isLittleThreeDragons() { //3 FAN
		byte[] pair=null;
		for (byte a=0; pair==null; a++) {
			if (groups[a][0]==3) {
				pair=groups[a];
			}
		}

		// Needs three of a kinds of two dragons plus a pair of the third, for example three 41s,
		// three 42s and a pair of 43s.
		return
			(hasFirstDragonPung()&&hasSecondDragonPung()&&pair[1]==THIRD_DRAGON)||
			(hasFirstDragonPung()&&pair[1]==SECOND_DRAGON&&hasThirdDragonPung())||
			(pair[1]==FIRST_DRAGON&&hasSecondDragonPung()&&hasThirdDragonPung());
	}

	private boolean isAllPungs() { //3 FAN
		boolean yes=false;
		// Needs exactly one pair, with every other group a three of a kind; declared melds stored
		// as kind 2 count here.
		if (countPairs()==1) {
			yes=true;
			for (byte a=0; yes&&a<groups.length; a++) {
				yes=((groups[a][0]==2)||
					 (groups[a][0]==3));
			}
		}
		return yes;
	}

	private boolean hasThreeConcealedPungs() { //2 FAN
		byte[][] table=new byte[0][];
		for (byte a=0; a<groups.length; a++) {
			// Declared melds carry DECLARED in column 2, so only three of a kinds matched from the
			// hand count, and at least three are needed.
			if (groups[a][0]==2&&groups[a][2]==CONCEALED) {
				table=ByteArrays.append(table,groups[a]);
			}
		}
		return table.length>2;
	}

	private boolean hasTerminalOrHonorInEachGroup() { //1 FAN
		boolean yes=true;
		for (byte a=0; yes&&a<groups.length; a++) {
			// A run qualifies when it starts at 1 or 7 of a suit, so that it holds a 1 or a 9.
			// Other groups need an honor or a suited 1 or 9.
			if (groups[a][0]==1) {
				yes=(groups[a][1]%10==1)||(groups[a][1]%10==7);
			} else {
				yes=((groups[a][1]>30))||
					((groups[a][1]<30)&&
				     ((groups[a][1]%10==1)||
					  (groups[a][1]%10==9)));
			}
		}
		return yes;
	}

	private boolean isPureStraight() { //1 FAN
		boolean yes=false;
		byte[][] table=new byte[0][];
		for (byte a=0; a<groups.length; a++) {
			// Keeps only runs that start at a suit's 1, 4 or 7, since value%10%3 is 1 only for
			// those. The straight then needs all three starting points in one suit, such as 11, 14
			// and 17.
			if (groups[a][0]==1&&
				groups[a][1]%10%3==1) {
				table=ByteArrays.append(table,groups[a]);
			}
		}
		if (table.length>=3) {
			ByteArrays.sortByColumn(table,(byte)1);

			Vector v=new Vector();
			for (byte a=0; a<table.length; ) {
				v.addElement(new Byte(table[a++][1]));
			}

			yes=
				(v.contains(new Byte((byte)1))&&
				 v.contains(new Byte((byte)4))&&
				 v.contains(new Byte((byte)7)))||
				(v.contains(new Byte((byte)11))&&
				 v.contains(new Byte((byte)14))&&
				 v.contains(new Byte((byte)17)))||
				(v.contains(new Byte((byte)21))&&
				 v.contains(new Byte((byte)24))&&
				 v.contains(new Byte((byte)27)));
		}
		return yes;
	}

	private boolean hasTwoIdenticalRuns() { //1 FAN
		boolean yes=false;
		byte[][] table=new byte[0][];
		for (byte a=0; a<groups.length; a++) {
			if (groups[a][0]==1) {
				table=ByteArrays.append(table,groups[a]);
			}
		}
		if (table.length>=2) {
			ByteArrays.sortByColumn(table,(byte)1);
			// With the runs sorted by lowest tile, identical runs sit next to each other, so only
			// neighbours are compared.
			for (byte a=0; !yes&&a<table.length-1; a++) {
				yes=table[a][1]==table[a+1][1];
			}
		}
		return yes;
	}

	private boolean isNoTerminals() { //1 FAN
		boolean yes=true;
		for (byte a=0; yes&&a<groups.length; a++) {
			// Runs that start at 1 or 7 hold a 1 or 9, and honor groups or suited 1s and 9s also
			// break the pattern.
			switch(groups[a][0]) {
				case 1:
					if ((groups[a][1]%10==1)||(groups[a][1]%10==7)) {
						yes=false;
					}
					break;
				case 2:
				case 3:
					if ((groups[a][1]>30)||
						(groups[a][1]<30&&
					     ((groups[a][1]%10==1)||
						  (groups[a][1]%10==9)))) {
						yes=false;
					}
			}
		}
		return yes;
	}

	private boolean isAllRuns() { //1 FAN
		// A single pair with no three of a kind leaves only runs. Declared three of a kinds and
		// kans are stored as kind 2, so they rule this pattern out.
		return countPairs()==1&&countPungs()==0;
	}

	private byte countPungs() {
		return countKind((byte)2);
	}

	private byte countPairs() {
		return countKind(((byte)3));
	}

	private byte countKind(byte kind) {
		byte count=0;
		for (byte a=0; a<groups.length; a++) {
			if (groups[a][0]==kind) {
				count++;
			}
		}
		return count;
	}

	private boolean hasThirdDragonPung() {
		return hasPungOf(THIRD_DRAGON);
	}

	private boolean hasSecondDragonPung() {
		return hasPungOf(SECOND_DRAGON);
	}

	private boolean hasFirstDragonPung() {
		return hasPungOf(FIRST_DRAGON);
	}

	private boolean hasSeatWindPung() {
		return hasPungOf(seatWindTile);
	}

	private boolean hasPungOf(byte tile) {
		boolean found=false;
		for (byte a=0; a<groups.length; a++) {
			// Only kind 2 groups match, so a pair of the tile does not count.
			if (groups[a][0]==2&&groups[a][1]==tile) {
				found=true;
				break;
			}
		}
		return found;
	}

	/**
	 * Adds one fan for a self-drawn win, one for the initial state and one for each one-fan
	 * pattern, and more for the larger patterns. The patterns overlap, so three dragon three of a
	 * kinds give 1 fan for each dragon plus 6, at least 9 in total.
	 */
	public byte calculateFan(boolean selfDrawn) {
		byte fan=0;

		if (selfDrawn) {
			fan++;
		}

		if (player.isInitial()) {
			fan++;
		}

		if (hasSeatWindPung()) {
			fan++;
		}

		if (hasFirstDragonPung()) {
			fan++;
		}

		if (hasSecondDragonPung()) {
			fan++;
		}

		if (hasThirdDragonPung()) {
			fan++;
		}

		if (isAllRuns()) {
			fan++;
		}

		if (isNoTerminals()) {
			fan++;
		}

		if (hasTwoIdenticalRuns()) {
			fan++;
		}

		if (isPureStraight()) {
			fan++;
		}

		if (hasTerminalOrHonorInEachGroup()) {
			fan++;
		}

		if (hasThreeConcealedPungs()) {
			fan+=2;
		}

		if (isAllPungs()) {
			fan+=3;
		}

		if (isLittleThreeDragons()) {
			fan+=3;
		}

		if (isSevenPairs()) {
			fan+=2;
		}

		if (isHalfFlush()) {
			fan+=3;
		}

		if (isAllTerminals()) {
			fan+=3;
		}

		if (isFullFlush()) {
			fan+=6;
		}

		if (isBigThreeDragons()) {
			fan+=6;
		}

		return fan;
	}

	public byte[][] findKans() {
		// result[0] holds kinds and result[1] the matching value at the same index: a code index
		// for the declared pung entries, a tile value for quad and three-and-drawn entries.
		byte[][] result=new byte[2][0];

		// The order of these calls sets the order of the entries in result.
		findThreeAndDrawn(result);
		findPungAndDrawn(result);
		findQuads(result);
		findPungAndHeld(result);

		return result;
	}

	// 代码为13且其值出现在手牌中的项
	private void findPungAndHeld(byte[][] result) {
		for (byte i=0; i<player.codeCount(); i++) {
			if (player.codeAt(i)==PAIR_OPTION) {
				// The scan stops at the first held copy, so each declared meld adds at most one
				// entry.
				byte j=0;
				while (j<player.cellCount()&&
						player.cellAt(j)!=player.valueAt(i))
					j++;
				if (j<player.cellCount()) {
					result[0]=ByteArrays.append(result[0],KIND_PUNG_AND_HELD);
					result[1]=ByteArrays.append(result[1],i);
				}
			}
		}
	}

	// 检查连续4个一样的牌
	private void findQuads(byte[][] result) {
		byte[] cells=player.getCells();
		byte sameCount;

		// sameCount ends at the first cell that differs from cells[i] and becomes the next start,
		// so each stretch of equal adjacent cells is checked once. The while stops at four, which
		// keeps cells[sameCount] in range. For cells 3,3,3,3,5 it records 3 and then stops, and
		// with fewer than four cells the loop never runs.
		for (byte i=0; i<cells.length-3; i=sameCount) {
			sameCount=(byte)(i+1);
			while (sameCount<i+4&&
					cells[i]==cells[sameCount]) {
				sameCount++;
			}
			if (sameCount-i==4) {
				result[0]=ByteArrays.append(result[0],KIND_QUAD);
				result[1]=ByteArrays.append(result[1],cells[i]);
			}
		}
	}

	// 代码为13且值等于摸到的牌的项
	private void findPungAndDrawn(byte[][] result) {
		for (byte i=0; i<player.codeCount(); i++) {
			// result[1] gets the meld's index i, not its tile.
			if (player.codeAt(i)==PAIR_OPTION&&
					player.valueAt(i)==player.getPivot()) {
				result[0]=ByteArrays.append(result[0],KIND_PUNG_AND_DRAWN);
				result[1]=ByteArrays.append(result[1],i);
			}
		}
	}

	// 检查手牌中是否恰有三张摸到的牌
	private void findThreeAndDrawn(byte[][] result) {
		byte[] cells=player.getCells();
		byte sameCount=0;
		for (byte j=0; j<cells.length; j++) {
			// Counts matching cells anywhere in the hand, not only adjacent ones.
			if (cells[j]==player.getPivot())
				sameCount++;
		}

		// Exactly three matches count, so four drawn tiles add nothing here.
		if (sameCount==3) {
			result[0]=ByteArrays.append(result[0],KIND_THREE_AND_DRAWN);
			result[1]=ByteArrays.append(result[1],player.getPivot());
		}
	}
}
