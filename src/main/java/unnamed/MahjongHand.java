package unnamed;

import java.util.Vector;

// A player's hand and the player's AI
public final class MahjongHand
{
    // Player state
    public short[] hand = null;                         // Tiles in hand
    public short[] meldTiles = null;                    // Current melds/claims/chows/confirmed pongs/kongs
    public short[] flowerTiles = null;                  // Set flipped wall flower tiles
    public short[] tileCounts = null;                   // Precomputed tile counts (0-33) for claim calculations
    public short[] positionIndices = null;              // Tile indices after a sort
    public short[] discards = null;                     // Discarded tiles
    public Vector meldTypes = null;                     // Labels for melds: 0 chow, 1 pung, 2 kong
    public long presentMask = 0;                        // Mask for bit flags at positions of tileCounts that are non-zero
    public int flowerCount = 0;                         // Flipped wall flower count      
    public int handSize = 0;                            // Hand size
    public int meldSize = 0;                            // Melds/confirmed pongs/kongs size
    public int discardCount = 0;                        // Count of discarded tiles
    public short seatWind = 0;                          // Player seat wind: 0-East, 1-South, 2-West, 3-North
    public short turnCount = 0;                         // Concealed kongs declared
    public short claimIndex = -1;                       // Tile added to a pung by the last add kong, -1 if none
    public boolean isWinning = false;                   // Flag for winning hand
    public boolean furiten = false;                     // Flag for furiten wait
    public boolean isHeavenly = false;                  // Flag for heavenly hand
    public boolean specialYakuUsed = false;             // Flower win already offered
    public boolean isClosedOut = false;                 // Flag for completed hand
    public boolean isDrawnOut = false;                  // Flag for calculating a draw
    public int waitCount = 0;                           // Count of tiles able to be drawn for a win
    public MahjongGame context = null;                  // The instance of MahjongGame that created this player
    public static boolean[] wantedSuits = null;         // Cached hints for chooseDiscard()
    public static boolean[] usedSuits = null;           // Cached hints for chooseDiscard()
    public int manCount = 0;                            // Number of characters tiles in hand
    public int souCount = 0;                            // Number of bamboo tiles in hand
    public int pinCount = 0;                            // Number of dots tiles in hand
    public int tripletCount = 0;                        // Number of pung melds and triplets in hand
    public int sequenceCount = 0;                       // Number of chows claimed into melds
    public int pairCount = 0;                           // Number of pairs in hand
    public int honorCount = 0;                          // Number of scoring honor melds

    public final static long honorKindsMask = Long.parseLong("17045651456");  // Bits of tile kinds 27-33
    public final static long allButCharactersMask = Long.parseLong("17179868672");  // Bits of tile kinds 9-33
    public final static long allButBambooMask = Long.parseLong("17179607551");  // Bits of tile kinds 0-8 and 18-33
    public final static long allButDotsMask = Long.parseLong("17045913599");  // Bits of tile kinds 0-17 and 27-33
    public final static long bambooAndDotsMask = Long.parseLong("134217216");    // Bits of tile kinds 9-26
    public final static long charactersAndDotsMask = Long.parseLong("133956095");    // Bits of tile kinds 0-8 and 18-26
    public final static long charactersAndBambooMask = Long.parseLong("262143");       // Bits of tile kinds 0-17

    // Constructor that takes the instance of MahjongGame that created it and a seat wind (0-3)
    public MahjongHand(MahjongGame newContext, short newSeatWind)
    {
        // All arrays stay null until reset(), which must run before the hand is used.
        context = newContext;                
        seatWind = newSeatWind;                    
    }

    // Initialize or reset all variables for a player
    public final void reset()
    {
        // hand has 17 slots: the 16 a waiting hand keeps plus one drawn or claimed.
        hand = new short[17];
        meldTiles = new short[22];
        flowerTiles = new short[8];
        tileCounts = new short[34];
        discards = new short[36];
        meldTypes = new Vector();
        presentMask = 0;
        handSize = 0;
        meldSize = 0;
        discardCount = 0;
        flowerCount = 0;
        turnCount = 0;
        waitCount = 0;
        isWinning = false;
        isClosedOut = false;
        isDrawnOut = false;
        furiten = false;
        specialYakuUsed = false;
        isHeavenly = false;
        claimIndex = -1;
        
        for (int count = 0; count < tileCounts.length; ++count)
            tileCounts[count] = 0;
        
        positionIndices = new short[17];
        // These static hint arrays are shared by all hands, so resetting any hand replaces them
        // for all.
        wantedSuits = new boolean[4];
        usedSuits = new boolean[4];
    }

    // Calculate valid claims for a tile (a discard or the tile just drawn).
    // Returns 21 slots, -1 where not valid:
    // 0-2 (Chow_Low, Chow_Middle, Chow_High)
    // 3 (Pung)
    // 4 (Kong)
    // 5 (Win)
    public final short[] collectClaims(short discard)
    {
        // Recount first: the pung, kong and chow tests read tileCounts and presentMask, and
        // classifyWait reads tileCounts.
        updateCounts(hand, handSize);
        short[] claims = new short[21];
        
        // Initialize slot tile values
        for (int count = 0; count < claims.length; ++count)
            claims[count] = -1;
        
        short discardIndex = (short)(discard / 4);
        
        if (canWinWith(discard))
            claims[5] = discard;
        
        // A winning hand offers no other claims
        if (isWinning)
            return claims;

        // -----Pung and kong
        if (tileCounts[discardIndex] >= 2)
            claims[3] = discard;

        // Three held plus the offered tile make four. A pung is offered from any count of two or
        // more.
        if (tileCounts[discardIndex] == 3)
            claims[4] = discard;

        // -----Chow
        // Enough information for chow valid this turn?
        if (discardIndex >= 0 && discardIndex <= 26) // discardIndex between 0 and 26 inclusive ignores winds and dragons
        {
            boolean lowTwoLow    = false; // 2 lower than discard indexed tile
            boolean lowOneLow    = false; // 1 lower than discard indexed tile
            // These two bits are read for any suit kind, but the % 9 tests below use them only
            // where the neighbours stay in the same suit, so for kind 26 the honor bits 27 and 28
            // are never used.
            boolean highOneHigh  = (presentMask & (long)1 << (discardIndex + 1)) > 0; // 1 higher than discard indexed tile
            boolean highTwoHigh  = (presentMask & (long)1 << (discardIndex + 2)) > 0; // 2 higher than discard indexed tile

            // % 9 is the rank within the suit (0-8). Lower neighbours are read only where they
            // exist in the same suit, so kind 9 (rank 0) reads nothing from the previous suit.
            // Example: kind 14 (rank 5) needs 12 and 13 for the low chow, 13 and 15 for the
            // middle, 15 and 16 for the high.
            if (discardIndex % 9 >= 2)
                lowTwoLow = (presentMask & (long)1 << (discardIndex - 2)) > 0;
            if (discardIndex % 9 >= 1)
                lowOneLow = (presentMask & (long)1 << (discardIndex - 1)) > 0;

            // (AB)a
            if (discardIndex % 9 >= 2)
            {
                if (lowTwoLow && lowOneLow)
                    claims[0] = discard;
            }

            // (AaB)
            if (discardIndex % 9 >= 1 && discardIndex % 9 <= 7)
            {
                if (lowOneLow && highOneHigh)
                    claims[1] = discard;
            }

            // a(CD)
            if (discardIndex % 9 <= 6)
            {			
                if (highOneHigh && highTwoHigh)
                    claims[2] = discard;
            }


        }

        return claims;
    }

    // Calculate actions available on the player's own turn.
    // Returns 21 slots, -1 where not valid:
    // 7-10 (Concealed kongs in hand)
    // 11 and up (Add kong onto the pung meld of that index, tile + 144)
    // 17, 19 (Flower win, 144)
    // 20 (Win with the hand as it is)
    public final short[] buildClaimSlots()
    {
        // Recount so canWinWith and classifyWait see the current hand.
        updateCounts(hand, handSize);
        short[] claims = new short[21];

        // Initialize slot tile values
        for (int count = 0; count < claims.length; ++count)
            claims[count] = -1;

        // Win with the tiles in hand
        if (canWinWith(-1))
            claims[20] = hand[handSize - 1];

        // Flower win: all 8 flowers, or 7 flowers when context.turnCount is 8
        if (flowerCount == 8)
        {
            claims[19] = 144; // -> Win(144)
            // Set whenever a flower win is offered, so the seven-flower offer below is not
            // repeated.
            specialYakuUsed = true;
        }
        else if (flowerCount == 7 && !specialYakuUsed && context.turnCount == 8)
        {
            claims[17] = 144; // -> Win(144)					
            specialYakuUsed = true;
        }

        if (isWinning) // If hand just needs one to win, stop here without calculations.
            return claims;
        
        // -----Concealed Kong
        int claimSlot = 0;
        // The hand is sorted, so tiles i and i + 3 sharing a kind means i to i + 3 are all that
        // kind. Each kong found fills the next slot from 7.
        for (int handIndex = 0; handIndex < handSize - 3; ++handIndex) 
        {
            if (hand[handIndex] >> 2 == hand[handIndex + 3] >> 2) // four of a kind in hand
            {				
                claims[7 + claimSlot] = hand[handIndex];
                claimSlot++;
                // Jump past the four tiles just used; the loop's own increment makes the fourth
                // step.
                handIndex += 3;
            }
        }

        // -----Add kong
        claimSlot = 0;
        // claimSlot here is the start of the current meld in meldTiles: chows and pungs take 3
        // tiles, kongs 4. The offer goes in slot 11 plus the meld's index, tying it to that meld.
        for (int handIndex = 0; handIndex < meldTypes.size(); ++handIndex) 
        {	
            int type = 0;
            if ((type = (Integer)meldTypes.elementAt(handIndex)) == 1) // pong
            {
                // Look for the fourth tile of this pong in hand
                for (int handIndex1 = 0; handIndex1 < handSize; handIndex1++)
                    if (hand[handIndex1] >> 2 == meldTiles[claimSlot] >> 2)
                    {
                        // Adding 144 lets applyChosenMeld tell an add kong (actionState 144 and
                        // up) from a concealed kong (below 144); e.g. tile 57 is offered as 201.
                        claims[11 + handIndex] = (short)(hand[handIndex1] + 144);
                        break;
                    }

                claimSlot += 3;
            }
            else if (type == 2) // kong
                claimSlot += 4;
            else if (type == 0) // chow
                claimSlot += 3;
        }

        return claims;
    }

    // Update tile counts (kinds 0-33) and presentMask for the given tiles
    public final void updateCounts(short[] cardList, int cardListSize)
    {
        for (short count = 0; count < tileCounts.length; ++count)
            tileCounts[count] = 0;
        
        presentMask = 0;
        
        for (short index = 0; index < cardListSize; ++index)
        {
            // Tile values map to kinds by value / 4, four copies per kind: value 57 is kind 14 and
            // sets bit 14 of presentMask. The shift is done on a long because an int shift wraps
            // at 32, which would fold kinds 32 and 33 onto bits 0 and 1.
            ++tileCounts[cardList[index] / 4];

            // Kinds 0-26 are the three suits, 27-30 winds, 31-33 dragons
            // Set a unique bit flag for each present tile (0-33)
            presentMask |= (long)1 << (cardList[index] / 4);
        }
    }

    // True if the hand waits on at least one tile kind; waitCount holds the number of such kinds
    public final boolean isReadyHand()
    {
        if (!isWinning)
        {
            // True when the size is 3n + 1, e.g. 16 or 13: one more tile gives the 3n + 2 of a
            // complete hand.
            boolean multipleOfThree = (handSize % 3) == 1;
            // waitCount counts tile kinds, tested with the first copy of each (kind × 4); the
            // checks compare kinds only, so which copy does not matter. Copies left in the wall
            // are not considered.
            waitCount = 0;

            if (multipleOfThree)
            {              
                // Special case, one tile in or on hand
                if (handSize == 1)
                {
                    // A single tile always waits on its own kind to make the pair.
                    waitCount = 1;
                    return true;
                }

                // Count the tile kinds that complete the hand
                for (int wantTile = 0; wantTile < 34; ++wantTile)
                    if (canWinWith(wantTile * 4))
                        ++waitCount;

                if (waitCount > 0)
                    return true; // Reach
            }
        }

        return false;
    }

    // Special hand: seven pairs and one triplet, using tileCounts plus the given tile (none for -1).
    // Returns 2 if the tiles also complete a regular hand, 1 if only the special hand, else 0.
    public final short classifyWait(int discard)
    {
        // Reads tileCounts, so the counts must reflect the hand before this runs.
        int pairs = 0;
        int triplets = 0;

        // Only 16 tiles plus the given tile, or 17 tiles as they are, can form it
        if ((discard >= 0 && handSize != 16) || (discard < 0 && handSize != 17))        
            return 0;

        for (short tileIndex = 0; tileIndex < tileCounts.length; ++tileIndex)
        {
            int currentCount = tileCounts[tileIndex];

            // The given tile is counted in without touching tileCounts.
            if (discard >= 0 && discard / 4 == tileIndex)
                ++currentCount;

            switch (currentCount)
            {
            // Pair
            case 2:
                ++pairs;
                break;
            
            case 3:				
                ++triplets;					
                break;
            
            case 4:
                // Four of a kind counts as two pairs. Seven pairs (14 tiles) plus one triplet (3)
                // make the 17 tiles required.
                pairs += 2;
                break;
            }
        }

        if (pairs == 7 && triplets == 1)
        {
            // 2 tells callers that the same tiles also split into a pair and sets.
            if (this.canCompleteWith(discard))
                return 2;
            else
                return  1; 
        }

        return 0;				
    }

    // True if the hand, plus the tile unless it is -1, splits into a pair and sets of three
    // The special hand of seven pairs and a triplet is handled in classifyWait()
    public final boolean canCompleteWith(int discard)
    {
        try
        {
            // One tile and a given tile of the same kind form the pair that completes the hand.
            if (handSize == 1)
            {
                if (hand[0] / 4 == discard / 4)
                    return true;
            }
            else if (handSize == 2)
            {
                // Two tiles of one kind are a complete pair.
                if (hand[0] / 4 == hand[1] / 4)
                    return true;
            }

            // canDecompose removes tiles in place, so it works on a copy and the real hand is left
            // unchanged. The copy has hand.length (17) slots, so an extra tile fits only while
            // handSize is below 17.
            short[] tempHand = new short[hand.length];

            for (int index = 0; index < hand.length; ++index)
                tempHand[index] = hand[index];

            long totalCombinations = 0;

            // Sort hand. If discard > -1 handSize is increased by 1 because discard is a present tile
            if (discard > -1)
            {
                // The given tile goes after the current tiles and is sorted in, as canDecompose
                // needs sorted input. Without a tile the hand is used in its kept order, sorted by
                // drawTile and preserved by removeTiles.
                tempHand[handSize] = (short)discard;
                sortAndRecord(tempHand, handSize + 1, null);
                return canDecompose(tempHand, handSize + 1);
            }
            else
            {		
                return canDecompose(tempHand, handSize);
            }
        }
        catch (Exception ex)
        {
            // A malformed hand fails to index; treat it as not complete
            return false;
        }                
    }
    
    // True if the hand completes with the tile (or as it is, for -1), regularly or as the special hand
    public final boolean canWinWith(int discard)
    {
        if (canCompleteWith(discard)  || classifyWait(discard) != 0)
            return true;

        return false;
    }

    // Recursively checks whether sorted tiles split into one pair and sets of three (triplets or runs)
    public final boolean canDecompose(short[] hand, int handSize)
    {
        // With a pair still in the tiles, try each pair and recurse on the rest
        if (handSize % 3 == 2) 
        {            
            // A count of 3n + 2, e.g. 17, still holds the pair. Each adjacent same-kind pair is
            // tried in turn, so the tiles must already be sorted.
            Vector tileSets = new Vector();

            // Gather pair info
            for (int index = 0; index < handSize - 1; ++index)
            {
                if (hand[index] >> 2 == hand[index + 1] >> 2)
                {
                    tileSets.addElement(new Integer(index));

                    // Skip the pair's second tile so a triplet offers its pair once; four of a
                    // kind offers two pairs of the same kind.
                    ++index;
                }						
            }

            for (int index = 0; index < tileSets.size(); ++index)
            {											
                short pairIndex = ((Integer)tileSets.elementAt(index)).shortValue();								
                // Each try needs its own copy because removeTiles and the recursion change the
                // array in place.
                short[] tempHandPair = new short[hand.length];

                for (int tileIndex = 0; tileIndex < hand.length; ++tileIndex)
                    tempHandPair[tileIndex] = hand[tileIndex];

                short[] removePairArgs = new short[2];

                removePairArgs[0] = (short)pairIndex;
                removePairArgs[1] = 2;

                removeTiles(tempHandPair, handSize, removePairArgs);

                // canDecompose(tiles minus this pair)
                if (canDecompose(tempHandPair, handSize - 2))
                    return true;
            }

            return false;
        }		
        else
        {
            // Here the size is a multiple of three. The tiles are sorted, so the lowest tile
            // cannot be the middle or top of a run; it has to start a triplet or a run, and if
            // neither can be removed the split fails.
            short index = 0;
            boolean valid = false;
            short firstIndex = 0;
            short secondIndex = 0;
            short thirdIndex = 0;
            short[] removeArgs = new short[2];			
            int kind = 0;

            // If the first three tiles are the same kind, treat them 
            // as a triplet and recurse minus this triplet
            if (hand[index] / 4 == hand[index + 2] / 4)
            {
                // In sorted tiles, tiles 0 and 2 share a kind only if the first three all do.
                firstIndex = index;
                removeArgs[0] = firstIndex;
                removeArgs[1] = 3;
                handSize = removeTiles(hand, handSize, removeArgs);
                valid = true;
            }
            else 
            {			
                // Kind below 25 keeps honors out, since honor kinds 27-33 have % 9 values of 0-6
                // and would pass the second test alone. % 9 < 7 keeps the run inside one suit:
                // kind 7 would need kinds 8 and 9, which cross suits.
                kind = hand[index] / 4;

                // Otherwise try a run starting with the first tile
                if (kind < 25 && kind % 9 < 7)
                {
                    firstIndex = index;
                    secondIndex = indexOfKind(hand, handSize, kind + 1);
                    thirdIndex = indexOfKind(hand, handSize, kind + 2);

                    if (secondIndex != -1 && thirdIndex != -1)
                    {
                        removeArgs[0] = firstIndex;
                        removeArgs[1] = 1;
                        handSize = removeTiles(hand, handSize, removeArgs);

                        // The first removal moved every later tile one place left, so the second
                        // tile's recorded index is one too high; after two removals the third is
                        // two too high. This holds because the tiles are sorted and indexOfKind
                        // returns the first match, so firstIndex < secondIndex < thirdIndex.
                        removeArgs[0] = (short)(secondIndex - 1);
                        removeArgs[1] = 1;
                        handSize = removeTiles(hand, handSize, removeArgs);

                        removeArgs[0] = (short)(thirdIndex - 2);
                        removeArgs[1] = 1;
                        handSize = removeTiles(hand, handSize, removeArgs);

                        valid = true;
                    }
                }
            }

            // If no set was removed then valid = false
            if (!valid)
                return false;

            // Every set was removed with nothing left over, so the split succeeded.
            if (handSize == 0)			
                return true;				

            return canDecompose(hand, handSize);
        }		
    }

    // Bubble sort the first cutoffIndex entries of arr. If parameter sortKey != null
    // also record the movement of the lowest swapped position.
    public static final void sortAndRecord(short[] arr, int cutoffIndex, short[] sortKey)
    {
        // to track first position moved
        int start = -1;

        // Zero or one entry is already sorted; sortKey is then left as it was.
        if (cutoffIndex > 1)
        {
            // Inner loop compares elements backwards, swapping out-of-order neighbours
            short temp = -1;
            boolean bubble = true;

            for (int count = 1; count < cutoffIndex; ++count)
            {
                if (!bubble)
                    break;

                // A pass with no swap means the range is sorted, so the outer loop stops early.
                bubble = false;

                for (int j = cutoffIndex - 1; j >= count; --j)
                {
                    if (arr[j] < arr[j - 1])
                    {
                        temp = arr[j];
                        arr[j] = arr[j - 1];
                        arr[j - 1] = temp;
                        bubble = true;
                        // Ends up as the lowest position any swap reached, which is where the
                        // moved tile settles.
                        start = j - 1;
                    }
                }
            }
        }

        if (sortKey != null && start != -1)
        {		
            fillIdentity(sortKey);
            // Assumes only the last entry was out of place, as after drawTile appends a tile. The
            // result maps each old position to its new one. Example: 5 tiles, the new tile moves
            // from 4 to 1, start = 1: sortKey becomes 0, 2, 3, 4, 1.
            System.arraycopy(sortKey, (start + 1), sortKey, start, (cutoffIndex - start - 1));
            sortKey[cutoffIndex - 1] = (short)start;
        }		
    }

    // Fast fill array so each value = its index, used for positionIndices
    public static final void fillIdentity(short[] arr)
    {	
        for (short count = 0; count < arr.length; ++count)
            arr[count] = count;
    }

    // Return the index of the first card with a matching
    // kind of cards, or -1 if none.
    public static final short indexOfKind(short[] cardList, int cardListSize, int kind)
    {
        for (short count = 0; count < cardListSize; ++count)
            if (cardList[count] / 4 == kind)
                return count;

        return -1;
    }


    // Simple fast remove op for an array of cards
    // removeArgs holds the start index and the count; returns the new size
    public static final int removeTiles(short[] tempHand, int tempHandSize, short[] removeArgs)
    {
        short temp = -1;
        // start + count must not exceed the size, or the copy length goes negative and arraycopy
        // throws. Example: size 5, remove 2 from index 1: tiles 3 and 4 move to 1 and 2, slots 3
        // and 4 become -1, and 3 is returned. The rest keep their order, so a sorted hand stays
        // sorted.
        int cutoffIndex = removeArgs[0] + removeArgs[1];
        System.arraycopy(tempHand, cutoffIndex , tempHand, removeArgs[0], (tempHandSize - cutoffIndex));

        // Clear out excess entries
        for (short count = 1; count <= removeArgs[1]; ++count)
            tempHand[tempHandSize - count] = -1;

        temp = (short)(tempHandSize - removeArgs[1]);
        return temp; 
    }
    
    // Take the tile at context.wall[context.tilesDrawn]: flower tiles (136 and up) go to flowerTiles,
    // others into the hand.
    public final int drawTile()
    {
        // Reads context.wall[context.tilesDrawn] without advancing tilesDrawn. A hand slot must be
        // free; hand holds 17 tiles.
        if (context.wall[context.tilesDrawn] >= 136) // flowerTiles tile
        {   
            flowerTiles[flowerCount] = context.wall[context.tilesDrawn];
            ++flowerCount;
            // Each flower also steps context.turnCount, which buildClaimSlots compares with 8 for
            // the seven-flower win.
            ++context.turnCount;
            sortAndRecord(flowerTiles, flowerCount, null);
        }
        else
        {
            hand[handSize] = context.wall[context.tilesDrawn];
            ++handSize;
            // positionIndices records where the existing tiles moved once the new tile is sorted
            // in.
            sortAndRecord(hand, handSize, positionIndices);
        }       

        // A fresh draw is not an add kong, so the marker is cleared.
        claimIndex = -1;
        
        return context.wall[context.tilesDrawn];
    }
    
    // Current player or AI discard selection
    // Keep track of discards for the player and for the table.
    public final void discardTile(int tile)
    {
        // tile is a position in hand, not a tile value. The tile is recorded both in this player's
        // discards and in the shared discard pile.
        discards[discardCount] = hand[tile];
        ++discardCount;		
        context.discardPile[context.discardIndex] = hand[tile];
        ++context.discardIndex;

        // Remove discarded card from current hand
        handSize = removeTiles(hand, handSize, new short[] { (short)tile, 1 });
        // Positions changed, so the recorded mapping is reset to identity.
        fillIdentity(positionIndices);
    }
    
    // Add low sequence meld
    // Discarded + hand cards are melds or confirmed pongs or kongs
    public final void addChowLow(int position)
    {
        // The claimed tile is the last entry of the discard pile, read before markClaimedDiscard
        // marks it.
        int kind = context.discardPile[context.discardIndex - 1] / 4;

        short twoless = indexOfKind(hand, handSize, kind -2);
        short oneless = indexOfKind(hand, handSize, kind -1);
        // Add hand and associated discard
        meldTiles[meldSize] = hand[twoless];
        meldTiles[meldSize + 1] = hand[oneless];
        meldTiles[meldSize + 2] = context.discardPile[context.discardIndex - 1];
        meldSize += 3;
        meldTypes.addElement(new Integer(0));

        handSize = removeTiles(hand, handSize, new short[] { twoless, 1 });
        // The first removal sits at a lower index, since the hand is sorted and kind - 2 comes
        // first, so the second index shifts down by one.
        handSize = removeTiles(hand, handSize, new short[] { (short)(oneless - 1), 1 });
        // Order matters: the discard is marked only after it has been copied into the meld.
        markClaimedDiscard(position);
    }
    
    // Add middle sequence meld
    // Discarded + hand cards are melds or confirmed pongs or kongs
    public final void addChowMiddle(int position)
    {
        int kind = context.discardPile[context.discardIndex - 1] / 4;

        short oneless = indexOfKind(hand, handSize, kind - 1);
        short oneplus = indexOfKind(hand, handSize, kind + 1);

        // Add hand and associated discard
        meldTiles[meldSize] = hand[oneless];
        meldTiles[meldSize + 1] = context.discardPile[context.discardIndex - 1];
        meldTiles[meldSize + 2] = hand[oneplus];           
        meldSize += 3;
        meldTypes.addElement(new Integer(0));
                
        handSize = removeTiles(hand, handSize, new short[] { oneless, 1 });
        // The lower tile was removed first, so the higher index shifts down by one.
        handSize = removeTiles(hand, handSize, new short[] { (short)(oneplus - 1), 1 });
        markClaimedDiscard(position);
    }

    // Add high sequence meld
    // Discarded + hand cards are melds or confirmed pongs or kongs
    public final void addChowHigh(int position)
    {
        int kind = context.discardPile[context.discardIndex - 1] / 4;

        short oneplus = indexOfKind(hand, handSize, kind + 1);
        short twoplus = indexOfKind(hand, handSize, kind + 2);

        // Add hand and associated discard
        meldTiles[meldSize] = context.discardPile[context.discardIndex - 1];
        meldTiles[meldSize + 1] = hand[oneplus];
        meldTiles[meldSize + 2] = hand[twoplus];           
        meldSize += 3;
        meldTypes.addElement(new Integer(0));

        handSize = removeTiles(hand, handSize, new short[] { oneplus, 1 });
        // The lower tile was removed first, so the higher index shifts down by one.
        handSize = removeTiles(hand, handSize, new short[] { (short)(twoplus - 1), 1 });
        markClaimedDiscard(position);    
    }
    
    // Add pung meld
    // Discarded + hand cards are melds or confirmed pongs or kongs
    public final void addPung(int position)
    {
        int kind = context.discardPile[context.discardIndex - 1] / 4;			
        // The copies are adjacent in the sorted hand, so copying two from the first match takes
        // both.
        short first = indexOfKind(hand, handSize, kind);

        // Add hand and associated discard. Pung must be an actual adjacent group in hand            
        System.arraycopy(hand, first, meldTiles, meldSize, 2);          

        meldTiles[meldSize + 2] = context.discardPile[context.discardIndex - 1];                        
        meldSize += 3;
        meldTypes.addElement(new Integer(1));

        // remove the first 2 cards found that match the pung
        handSize = removeTiles(hand, handSize, new short[] { indexOfKind(hand, handSize, kind), 1 });
        // Searched again after each removal, so no index correction is needed.
        handSize = removeTiles(hand, handSize, new short[] { indexOfKind(hand, handSize, kind), 1 });
        markClaimedDiscard(position);               
    }
    
    // Add kong meld from three hand tiles and the last discard
    public final void addKong(int position)
    {
        int kind = context.discardPile[context.discardIndex - 1] / 4;			
        // The copies are adjacent in the sorted hand, so copying three from the first match takes
        // all three.
        short first = indexOfKind(hand, handSize, kind);

        // Add hand and associated discard. Kong must be an actual adjacent group in hand            
        System.arraycopy(hand, first, meldTiles, meldSize, 3);          

        meldTiles[meldSize + 3] = context.discardPile[context.discardIndex - 1];      
                  
        meldSize += 4;
        meldTypes.addElement(new Integer(2));

        // remove the first 3 cards found that match the kong
        handSize = removeTiles(hand, handSize, new short[] { indexOfKind(hand, handSize, kind), 1 });
        handSize = removeTiles(hand, handSize, new short[] { indexOfKind(hand, handSize, kind), 1 });
        handSize = removeTiles(hand, handSize, new short[] { indexOfKind(hand, handSize, kind), 1 });
        markClaimedDiscard(position);                		
    }
    
    // Mark the claimed discard (value + 200) in the discarding player's discards and in the discard pile
    public final void markClaimedDiscard(int position)
    {
        // Adds 200 to the claimed discard in the discarding player's list and in the shared pile,
        // so tile 57 becomes 257. context.currentSeat must still be the discarder, and the discard
        // must be the last entry of both.
        context.players[context.currentSeat].discards[context.players[context.currentSeat].discardCount - 1] += 200;
        context.discardPile[context.discardIndex - 1] += 200;        
    }
    
    // Add the last discard to the hand, sort it, copy it to the end of meld tiles and recount
    public final void commitHand(int position)
    {
        // The last discard joins the hand; hand and handSize still hold these tiles afterwards.
        hand[handSize] = context.discardPile[context.discardIndex - 1];
        ++handSize;
        sortAndRecord(hand, handSize, null);
        System.arraycopy(hand, 0, meldTiles, meldSize, handSize);
        meldSize += handSize;
        // tileCounts and presentMask now cover melds and hand together, not the hand alone.
        updateCounts(meldTiles, meldSize);           
    }
    
    // Mark the hand as winning; on the first discard turn also set furiten or isHeavenly
    public final void markWinning(int position)
    {
        isWinning = true;

        // Applies only on this player's first discard turn (discardCount 0 or 1).
        if (discardCount <= 1)
        {
            // A non-dealer with nothing yet in the discard pile gets furiten; otherwise, dealer
            // included, isHeavenly.
            if (seatWind != context.dealerSeat && context.discardIndex < 1)
                furiten = true;
            else
                isHeavenly = true; 
        }     	
    }
    
    // Commit player hand to melds and recount, mark the hand completed
    public final void commitWin(int position)
    {
        // Join sorted set
        sortAndRecord(hand, handSize, null);
        // Sorted first so the hand part of meldTiles is in order; meldTiles has 22 slots for melds
        // and hand together.
        System.arraycopy(hand, 0, meldTiles, meldSize, handSize);
        meldSize += handSize;	
        updateCounts(meldTiles, meldSize);

        isClosedOut = true;
    }
    
    // Apply chosen kong: concealed kong from hand (actionState < 144) or add kong (actionState - 144)
    public final void applyChosenMeld()
    {
        int kind = 0;

        // -----Concealed kong from hand
        if (context.actionState < 144)
        {
            // Concealed kong from hand, get kong into meldTiles and remove 4 from hand
            kind = context.actionState / 4;				
            short kongIndex = indexOfKind(hand, handSize, kind); 

            // The four copies are adjacent in the sorted hand, starting at the first match.
            System.arraycopy(hand, kongIndex, meldTiles, meldSize, 4);

            meldSize += 4;
            meldTypes.addElement(new Integer(2));
            handSize = removeTiles(hand, handSize, new short[] { kongIndex, 4 }); 
            fillIdentity(positionIndices);
            ++turnCount; 
        } 
        else // -----Add kong
        {
            int addKongIndex = 0;

            // Values from 144 up are add kongs (tile + 144); e.g. 201 is tile 57, kind 14.
            claimIndex = (short)(context.actionState - 144);
            kind = (context.actionState - 144) / 4;
            // Turn the pung of this kind into a kong and remove the tile from hand
            for (int index = 0; index < meldTypes.size(); ++index)
            {
                switch ((Integer)meldTypes.elementAt(index)) 
                {
                    default: // chow
                        addKongIndex += 3;
                        break;
                
                    case 1: // pung
                        if (meldTiles[addKongIndex] / 4 == kind) // tile index.
                        {

                            short addKongHandIndex = indexOfKind(hand, handSize, kind);
                            meldTypes.setElementAt(new Integer(2), index);// now a kong
                            // Shifts the pung and every later meld one slot right, then puts the
                            // hand tile at the pung's start, so the meld is four tiles and later
                            // offsets fit the kong size of 4.
                            System.arraycopy(meldTiles, addKongIndex, meldTiles, addKongIndex + 1, (meldSize - addKongIndex));
                            meldTiles[addKongIndex] = hand[addKongHandIndex];
                            meldSize += 1;

                            handSize = removeTiles(hand, handSize, new short[] { addKongHandIndex, 1 });
                            fillIdentity(positionIndices);					

                            // Setting index to the size ends the loop after this pass; the offset
                            // step below still runs but no longer matters.
                            index = meldTypes.size(); // Exit the loop after the piece in meld is found						
                        }

                        addKongIndex += 3;
                        break;
                
                    case 2: // kong
                        addKongIndex += 4;
                        break;
                }
            } 				            
        }        
    }
    
    // Copies all player hand tiles to the end of player melds and recounts
    public final void commitTiles()
    {      
        System.arraycopy(hand, 0, meldTiles, meldSize, handSize);
        meldSize += handSize;
        updateCounts(meldTiles, meldSize);
    }

    // Copies all player hand tiles to the end of player melds
    public final void appendHandTiles()
    {     
        System.arraycopy(hand, 0, meldTiles, meldSize, handSize);
        meldSize += handSize;		
    }

    // Draw - copy the sorted hand to the end of the melds
    public final void finishHand()
    {
        sortAndRecord(hand, handSize, null);
        System.arraycopy(hand, 0, meldTiles, meldSize, handSize);
        meldSize += handSize;
        isDrawnOut = true;
    }
    
    // Draw - copy the hand unsorted to the end of the melds
    public final void finishHandRaw(int position)
    {
        System.arraycopy(hand, 0, meldTiles, meldSize, handSize);
        meldSize += handSize;
        isDrawnOut = true;	
    }
    
    // Analyze suit data for use by hand disposal shorthand logic
    public final void analyzeSuits()
    {
        manCount = 0;
        souCount = 0;
        pinCount = 0;
        tripletCount = 0;
        sequenceCount = 0;
        pairCount = 0;
        honorCount = 0;
        
        int index = 0;
        int type = 0;
        int meldIndex = 0;
        int tileindex = 0;

        // wantedSuits and usedSuits are static and shared by every hand, so each call overwrites
        // another hand's hints; read them right after this call.
        for (int count = 0; count < wantedSuits.length; ++count)
        {
            wantedSuits[count] = false;
            usedSuits[count] = false;
        }

        // Track types from melds
        for (int typesIndex = 0; typesIndex < meldTypes.size(); ++typesIndex)
        {
            switch ((Integer)meldTypes.elementAt(typesIndex)) 
            {
                case 0:
                    ++sequenceCount;
                    tileindex = 3;
                    usedSuits[3] = true;
                    break;

                case 1:
                    ++tripletCount;
                    tileindex = 3;
                    break;

                case 2:
                    tileindex = 4;
                    break;
            }

            // meldIndex is the start of this meld in meldTiles, and its first tile gives the kind.
            // Each meld counts as 3 suit tiles, kongs included.
            index = meldTiles[meldIndex] / 4;

            if (index < 9)
            {
                manCount += 3;
                usedSuits[1] = true;
                usedSuits[2] = true;
            }
            else if (index < 18)
            {
                souCount += 3;
                usedSuits[0] = true;
                usedSuits[2] = true;
            }
            else if (index < 27)
            {
                pinCount += 3;
                usedSuits[0] = true;
                usedSuits[1] = true;
            }
            else
            {
                // Dragons (31-33) and the round wind's kind count as honor melds.
                if ((index == 31) || (index == 32) || (index == 33) || (index == 27 + context.roundWind))
                    ++honorCount;

                // Seat wind relative to the dealer; + 4 keeps % 4 non-negative. Example: seatWind
                // 1, dealerSeat 3 gives (1 + 4 - 3) % 4 = 2, kind 29. A meld matching both this
                // and the round wind counts twice.
                if (index == (27 + ((seatWind + 4 - context.dealerSeat) % 4)))
                    ++honorCount;
            }

            meldIndex += tileindex;
        } 

        for (int j = 0; j < handSize; ++j)
        {
            // Thresholds are tile values: 36, 72 and 108 start kinds 9, 18 and 27. In the sorted
            // hand the manCount tiles come first, then souCount, then pinCount, then honors, which
            // chooseDiscard relies on.
            if (hand[j] < 4 * 9)
            {
                manCount++;
            }
            else if (hand[j] < 4 * 18)
            {
                souCount++;
            }
            else if (hand[j] < 4 * 27)
            {
                pinCount++;
            }
            else
            {
                //Honor not needed 
            }
        }

        for (int j = 0; j < handSize - 1; ++j)
        {
            if (hand[j] / 4 == hand[j + 1] / 4)
            {
                if (j + 2 < handSize && hand[j] / 4 == hand[j + 2] / 4)
                {
                    ++tripletCount;
                    j += 2; 
                }
                else
                {
                    ++pairCount;
                    j += 1; 
                }
            }
        }

        // Index 3 is the no-chow aim: four or more triplets and pairs with no chow meld.
        if (tripletCount + pairCount >= 4 && usedSuits[3] == false)
        { //no chow melds
            wantedSuits[3] = true;
        }

        // A suit is wanted with 8 or more tiles or the most tiles, unless usedSuits excludes it;
        // ties can make several suits wanted.
        if ((manCount >= 8) || (manCount >= souCount && manCount >= pinCount))
        {
            if ((usedSuits[0] == false))
                wantedSuits[0] = true;
        }

        if ((souCount >= 8) || (souCount >= manCount && souCount >= pinCount))
        {
            if ((usedSuits[1] == false))
                wantedSuits[1] = true;
        }

        if ((pinCount >= 8) || (pinCount >= souCount && pinCount >= manCount))
        {
            if ((usedSuits[2] == false))
                wantedSuits[2] = true;
        }
    }

    // Player AI chooses an action from context.pendingActions, usually a tile to discard
    public final void chooseDiscard()
    {
        // -2 means no choice yet; any other value leaves the standing choice alone.
        if (context.actionState == -2)
        {
            analyzeSuits();

            int[] action = null;	
            int hole = -1;

            for (int count = 0; count < context.pendingActions.size(); ++count) 
            {
                // action[1] is the claim slot number and action[2] the value to put in
                // actionState.
                action = (int[])context.pendingActions.elementAt(count);

                // Choose win if hand can be scored and score reaches context.minimumPoints
                if (action[1] == 20)
                {				
                    int totalScore = 0;
                    short[] meldTilesTemp = new short[meldTiles.length];

                    System.arraycopy(meldTiles, 0, meldTilesTemp, 0, meldTiles.length);
                    short[] tempHand = new short[hand.length];

                    for (int j = 0; j < hand.length; ++j)
                        tempHand[j] = hand[j];

                    // This local meldSize is the hand size and shadows the field; this.meldSize is
                    // the real meld count.
                    int meldSize = handSize;
                    sortAndRecord(tempHand, meldSize, null);
                    System.arraycopy(tempHand, 0, meldTilesTemp, this.meldSize, meldSize);                            
                    short[] oldMeldTiles = meldTiles;
                    int oldMeldSize = this.meldSize;
                    // The temporary melds, with the sorted hand appended, stand in for the real
                    // ones during context.encodeHand; the real array and size are put back right
                    // after.
                    this.meldTiles = meldTilesTemp;
                    this.meldSize += meldSize;

                    // Assess hand value
                    short position = seatWind;
                    short[] handCosts = context.encodeHand(position);				

                    for (int scoreIndex = 0; scoreIndex < handCosts.length; ++scoreIndex)
                        totalScore += Integer.parseInt(MahjongGame.scoreTable[1][handCosts[scoreIndex]]) ;

                    // Restore real melds
                    this.meldTiles = oldMeldTiles;
                    this.meldSize = oldMeldSize;	

                    // Win only when the summed score reaches context.minimumPoints; otherwise later
                    // actions are still looked at.
                    if (totalScore >= context.minimumPoints)
                    {
                        context.actionState = action[2];
                        context.actionIndex = count;
                        break;
                    }
                }
                else if (action[1] >= 7 && action[1] <= 15 )
                {
                    // Take it when aiming for no chows or when it is an honor tile
                    if(wantedSuits[3] || (action[2] / 4)>=27) //honor
                    {
                        context.actionState = action[2];
                        context.actionIndex = count;
                        break;
                    }
                }
                else if (action[1] == 21)
                {
                    hole = -1; 

                    // Isolated honor tile
                    for (int s = 0; s < handSize; ++s) 
                    {                		
                        // Honors sort last (kinds 27 and up); one with no same-kind neighbour is
                        // discarded first.
                        if (hand[s] >> 2 >= 27)
                        {
                            if (s < handSize - 1 && hand[s] / 4 == hand[s + 1] / 4)
                                continue;

                            if (s > 0 && hand[s] / 4 == hand[s - 1] / 4)
                                continue;

                            hole = s;
                            break;
                        }
                    }

                    // Isolated tile outside the wanted suit
                    if (hole == -1)
                    {
                        if (wantedSuits[0])
                        {
                            // The hand is sorted by suit, so positions from manCount on hold the
                            // other suits and honors; the first there with no same-kind neighbour
                            // goes.
                            for (int s = manCount; s < handSize; ++s) 
                            {                		
                                if (s < handSize - 1 && hand[s] / 4 == hand[s + 1] / 4)
                                    continue;

                                if (s > 0 && hand[s] / 4 == hand[s - 1] / 4)
                                    continue;

                                hole = s;
                                break;
                            }

                            // With fewer than four pairs and triplets, fall back to the first tile
                            // of another suit: pin tiles start at manCount + souCount, sou tiles
                            // at manCount.
                            if (hole == -1 && pairCount + tripletCount < 4)
                            {
                                if (souCount >= pinCount && pinCount > 0)
                                    hole = manCount + souCount;
                                else 
                                    if (souCount > 0)
                                        hole = manCount;
                            }
                        }
                        else if (wantedSuits[1])
                        {
                            // Man tiles occupy positions 0 to manCount - 1.
                            for (int s = 0; s < manCount; ++s)
                            {
                                if (s < handSize - 1 && hand[s] / 4 == hand[s + 1] / 4)
                                    continue;

                                if (s > 0 && hand[s] / 4 == hand[s - 1] / 4)
                                    continue;

                                hole = s;
                                break;
                            }

                            if (hole == -1)
                            {
                                for (int s = manCount + souCount; s < handSize; ++s)
                                {                		
                                    if (s < handSize - 1 && hand[s] / 4 == hand[s + 1] / 4)
                                        continue;

                                    if (s > 0 && hand[s] / 4 == hand[s - 1] / 4)
                                        continue;

                                    hole = s;
                                    break;
                                }
                            }

                            if (hole == -1 && pairCount + tripletCount < 4)
                            {
                                if (manCount >= pinCount && pinCount > 0)
                                    hole = manCount + souCount;
                                else 
                                    if (manCount > 0)
                                        hole = 0;
                            }
                        }
                        else if (wantedSuits[2])
                        {                                	
                            // Man and sou tiles occupy positions 0 to manCount + souCount - 1.
                            for (int s = 0; s < manCount + souCount; ++s)
                            {                		
                                if (s < handSize - 1 && hand[s] / 4 == hand[s + 1] / 4)
                                    continue;

                                if (s > 0 && hand[s] / 4 == hand[s - 1] / 4)
                                    continue;

                                hole = s;
                                break;
                            }

                            if (hole == -1 && pairCount + tripletCount < 4)
                            {
                                if (manCount >= souCount && souCount > 0)
                                    hole = manCount;
                                else 
                                    if (manCount > 0)
                                        hole = 0;
                            }
                        }
                    }

                    // Suit tiles occupy positions 0 to searchRange - 1; honors follow.
                    int searchRange = manCount + souCount + pinCount;

                    // Suit tile with no neighbour for a chow
                    if (hole == -1)
                    {
                        for (int s = 0; s < searchRange; ++s) 
                        {                		
                            // Skip a tile within one kind of either neighbour, as it could still
                            // form a pair or chow.
                            if (s < handSize - 1 && hand[s] / 4 + 1 >= hand[s + 1] / 4)
                                continue;

                            if (s > 0 && hand[s] / 4 <= hand[s - 1] / 4 + 1)
                                continue;

                            hole = s;
                            break;
                        }
                    }

                    // Suit tile without a pair
                    if (hole == -1)
                    {
                        for (int s = 0; s < searchRange; ++s) 
                        {                		
                            if (s < handSize - 1 && hand[s] / 4 == hand[s + 1] / 4)
                                continue;

                            if (s > 0 && hand[s] / 4 == hand[s - 1] / 4)
                                continue;

                            hole = s;
                            break;
                        }
                    }

                    if (hole == -1)
                    {
                        // Look for a wind that is neither this seat's wind relative to the dealer
                        // nor the round wind; indexOfKind gives -1 when none is held, so the
                        // search goes on.
                        for (int s = 0; s < 4 && hole == -1; ++s)
                        {
                            if (((seatWind + 4 - context.dealerSeat) % 4) != s && context.roundWind != s)
                                hole = indexOfKind(hand, handSize, 27 + s);
                        }

                        // A fallback by suit may replace the wind found above.
                        if (wantedSuits[0] && souCount + pinCount > 0)
                        {
                            hole = manCount;
                        }
                        else if (wantedSuits[1])
                        {
                            if (manCount > 0)
                                hole = 0;
                            else if (pinCount > 0)
                                hole = manCount + souCount;
                        }
                        else if (wantedSuits[2] && souCount + manCount > 0)
                        {
                            hole = 0;
                        }

                        if (hole == -1)
                            hole = 0;
                    }

                    // Tile two apart from both neighbours
                    if (hole == -1)
                    {
                        for (int s = 0; s < searchRange; s += 2) 
                        {                		
                            if (s < handSize - 2 && hand[s] / 4 + 1 >= hand[s + 2] / 4)
                                continue;

                            if (s > 1 && hand[s] / 4 <= hand[s - 2] / 4 + 1)
                                continue;

                            hole = s;
                            break;
                        }
                    }

                    // A hole past handSize or on an empty slot (-1) becomes position 0.
                    if (hole == -1 || hole >= handSize)
                        hole = 0;

                    if (hand[hole] == -1)
                        hole = 0;

                    // For a discard, actionState is a hand position, the form discardTile takes.
                    context.actionState = hole;
                    context.actionIndex = count;
                }
            }
        }
    }

    // Player AI chooses the first action in context.currentActions
    public final void chooseFirstOption()
    {
        // currentActions must hold at least one action, or elementAt throws.
        int[] action = (int[])context.currentActions.elementAt(0);
        context.actionState = action[2];
        context.actionIndex = 0;   
    }
    
    // Player AI chooses a claim from context.currentActions, or none (-1)
    public final void chooseClaim()
    {
        if (context.actionState == -2)
        {
            analyzeSuits();

            int[] action = null;	
            boolean take = false;

            // Default is no claim (-1); it stays unless an action is taken below.
            context.actionState = -1;  

            for (int count = 0; count < context.currentActions.size(); ++count) 
            {
                action = (int[])context.currentActions.elementAt(count);

                // Choose win if hand can be scored and score reaches context.minimumPoints
                if (action[1] == 5)
                {					
                    int totalScore = 0;
                    short[] meldTilesTemp = new short[meldTiles.length];

                    System.arraycopy(meldTiles, 0, meldTilesTemp, 0, meldTiles.length);
                    short[] tempHand = new short[hand.length];

                    for (int j = 0; j < hand.length; ++j)
                        tempHand[j] = hand[j];

                    // One extra for the discard, placed in the free slot after the hand; hand has
                    // 17 slots.
                    int meldSize = handSize + 1;
                    tempHand[handSize] = context.discardPile[context.discardIndex - 1];
                    sortAndRecord(tempHand, meldSize, null);
                    System.arraycopy(tempHand, 0, meldTilesTemp, this.meldSize, meldSize);                            
                    short[] oldMeldTiles = meldTiles;
                    int oldMeldSize = this.meldSize;
                    this.meldTiles = meldTilesTemp;
                    this.meldSize += meldSize;

                    // Assess hand value
                    short position = seatWind;
                    short[] handCosts = context.encodeHand(position);				

                    for (int scoreIndex = 0; scoreIndex < handCosts.length; ++scoreIndex)
                        totalScore += Integer.parseInt(MahjongGame.scoreTable[1][handCosts[scoreIndex]]) ;

                    // Restore real melds
                    this.meldTiles = oldMeldTiles;
                    this.meldSize = oldMeldSize;	

                    if (totalScore >= context.minimumPoints)
                        take = true;
                }
                else if (action[1] == 4)
                {
                    // action[2] / 36 gives the suit of a tile value, 36 values per suit (9 kinds ×
                    // 4): 0 for values below 36, the tiles manCount counts. Kongs and pungs are
                    // taken for honors or the no-chow aim, else only in a wanted suit.
                    if (wantedSuits[3] || (action[2] / 4) >= 27)
                    {
                         take = true;
                     }
                     else if (wantedSuits[0] && 0 == (action[2] / 36) )
                     {
                         take = true; 
                     }
                     else if (wantedSuits[1] && 1 == (action[2] / 36) )
                     {
                         take = true; 
                    }
                    else if (wantedSuits[2] && 2 == (action[2]/36) )
                    {
                        take = true;     
                    }

                }
                else if (action[1] == 3)
                {
                    if (wantedSuits[3] || (action[2] / 4) >= 27)
                     {
                         take = true;
                     }
                     else if (wantedSuits[0] && 0 == (action[2] / 36))
                     {
                         take = true; 
                     }
                     else if (wantedSuits[1] && 1 == (action[2] / 36))
                     {
                         take = true; 
                    }
                    else if (wantedSuits[2] && 2 == (action[2] / 36))
                    {
                        take = true;    
                    }

                }
                else if ((action[1] >= 0 ) && (action[1] <= 2 )) //chow
                {
                    // Chows are taken only in a wanted suit; the no-chow aim never takes them.
                    if (wantedSuits[0] && 0 == (action[2] / 36) )
                         take = true;
                    else if (wantedSuits[1] && 1 == (action[2] / 36) )
                         take = true;
                    else if (wantedSuits[2] && 2 == (action[2] / 36) )
                         take = true;

                }
                else
                {
                    // Any other action type is taken at once.
                    take = true;
                }

                // The first action that qualifies is taken; later ones are not looked at.
                if (take == true)
                {
                     context.actionState = action[2];
                     context.actionIndex = count;
                     return;
                }
            }
        }
    }
}
