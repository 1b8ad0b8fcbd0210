/*
 * Holds one character's client-side values and derives a few of them. computeDeltas compares two
 * pieces of equipment stat by stat and records each difference and its sign. findStage maps
 * distance to a stage index through the shared thresholds array. The two build methods turn the
 * row of tableA or tableB chosen by kind into an EquipRegistry. Each per-stat array has five
 * entries, for stat indexes 0 to 4, and both tables have ten rows of five. names, thresholds and
 * total are static and shared by all instances.
 */
package app.game2;

import app.net.ImageRef;
import gear.EquipRegistry;
import gear.Equipment;

public final class ClientState
{
    public int         energy;
    public int         stage;       // index of the first threshold reached by distance
    public byte        dir;
    public boolean     dead;
    public int         zone;
    public int         distance;
    public short       sprite;
    public String      name;
    public int         gold;
    public short       speed;
    public int         hp;
    public byte        kind;        // row used in tableA / tableB
    public EquipRegistry primary;   // built from tableA
    public EquipRegistry secondary; // built from tableB
    public ImageRef    icon;
    public String      text;
    public short[][]   tableA;      // 10x5
    public String      tagA;
    public final short[][] tableB;  // 10x5
    public String      tagB;
    public int         cursorX;
    public int         vx;
    public boolean     moving;
    public int         vy;
    public final short[] weights;
    public final byte[] dirX;       // sign of deltaX: 0 none, 1 positive, 2 negative
    public final byte[] dirY;       // sign of deltaY: 0 none, 1 positive, 2 negative
    /**
     * Holds the per-stat difference in base stats as new minus old; deltaY holds the same
     * difference for growth stats. Both are rewritten by computeDeltas and zeroed by clearDeltas.
     */
    public final int[] deltaX;
    public final int[] deltaY;
    public final short[] hits;
    public int         frames;
    public final int[] history;
    public int         slot = -1;
    public int         exp;
    public int         maxExp;
    public static String[] names;
    public static int[]    thresholds;
    public static int      total;

    // ---------------------------------------------------------------------
    public ClientState()
    {
        // Every array is created here, so each instance has its own tables and per-stat arrays.
        // Only tableA is not final and can be replaced later.
        this.tableA  = new short[10][5];
        this.tableB  = new short[10][5];
        this.weights = new short[5];
        this.dirX    = new byte[5];
        this.dirY    = new byte[5];
        this.deltaX  = new int[5];
        this.deltaY  = new int[5];
        this.hits    = new short[5];
        this.history = new int[5];
    }

    // =========================================================================
    //  Resets both delta arrays to zero
    // =========================================================================
    public final void clearDeltas()
    {
        for (int i = 0; i < 5; i++)
        {
            this.deltaX[i] = 0;
            this.deltaY[i] = 0;
        }
    }

    // =========================================================================
    //  Stat delta helpers
    // =========================================================================

    /** Fills deltaX/deltaY with the stat differences between the new and old equipment, and dirX/dirY with their signs */
    public final void computeDeltas(Equipment eqNew, Equipment eqOld)
    {
        // eqNew must not be null, because its baseStats and growthStats are read for every stat.
        // The arrays of both equipments need at least five entries.
        int[] oldBase, oldGrowth;
        
        if (eqOld != null)
        {
            oldBase   = eqOld.baseStats;
            oldGrowth = eqOld.growthStats;
        }
        else
        {
            oldBase   = null;
            oldGrowth = null;
        }

        for (int i = 0; i < 5; i++)
        {
            int newBase   = eqNew.baseStats[i];
            int newGrowth = eqNew.growthStats[i];
            int oldB = 0, oldG = 0;
            
            if (eqOld != null)
            {
                oldB = oldBase[i];
                oldG = oldGrowth[i];
            }

            // compute deltas
            if (eqOld == null)
            {
                // no previous equipment: a new one is used from here on
                eqOld     = new Equipment();
                oldBase   = eqOld.baseStats;
                oldGrowth = eqOld.growthStats;
                
                for (int j = 0; j < 5; j++)
                {
                    oldBase[i]   = 0;
                    oldGrowth[i] = 0;
                }
        
                // With no previous equipment, the old value for this stat is set to zero first, so
                // the delta equals the new value. For example, a new base of 7 gives deltaX 7 and
                // dirX 1.
                this.deltaX[i] = newBase   - oldBase[i];
                this.deltaY[i] = newGrowth - oldGrowth[i];
            }
            else
            {
                // Example: a new base of 5 and an old base of 8 give deltaX -3, which the sign
                // step below encodes as dirX 2.
                this.deltaX[i] = newBase   - oldB;
                this.deltaY[i] = newGrowth - oldG;
            }

            // encode sign
            if (this.deltaX[i] == 0)                this.dirX[i] = 0;
            else if (this.deltaX[i] > 0)            this.dirX[i] = 1;
            else                                    this.dirX[i] = 2;
            
            if (this.deltaY[i] == 0)                this.dirY[i] = 0;
            else if (this.deltaY[i] > 0)            this.dirY[i] = 1;
            else                                    this.dirY[i] = 2;
        }
    }

    // =========================================================================
    //  Stores in stage the index of the first threshold that distance reaches;
    //  stage is left unchanged if none is reached.
    // =========================================================================
    public final void findStage()
    {
        // Checks from index 0 upward, and the first threshold that distance meets wins. With
        // thresholds {300, 200, 100} and distance 250, 300 is not met but 200 is, so stage becomes
        // 1. thresholds must be assigned before the first call, since its length is read here.
        int i = 0;
        
        while( i < thresholds.length )
        {
            if( this.distance >= thresholds[i] )
            {
                this.stage = i;
                return;
            }

            ++i;
        }
    }

    // =========================================================================
    //  Builds primary from the row of tableA selected by kind
    // =========================================================================
    public final void buildPathA()
    {
        // Each row passed to the registry is {kind, stat index, table value}. kind must be 0 to 9
        // to index the 10-row table; for example, kind 2 reads tableA[2][0] through tableA[2][4].
        this.primary = new EquipRegistry(new short[][]{
            { (short) this.kind, (short) 0, this.tableA[this.kind][0] },
            { (short) this.kind, (short) 1, this.tableA[this.kind][1] },
            { (short) this.kind, (short) 2, this.tableA[this.kind][2] },
            { (short) this.kind, (short) 3, this.tableA[this.kind][3] },
            { (short) this.kind, (short) 4, this.tableA[this.kind][4] }
        });
        
    }

    // =========================================================================
    //  Builds secondary from the row of tableB selected by kind
    // =========================================================================
    public final void buildPathB()
    {
        // Uses the same row layout as buildPathA but reads tableB and stores the result in
        // secondary. The two methods do not depend on each other, so either one can be rebuilt
        // alone.
        this.secondary = new EquipRegistry(
            new short[][]{
                { (short) this.kind, 0, this.tableB[this.kind][0] },
                { (short) this.kind, 1, this.tableB[this.kind][1] },
                { (short) this.kind, 2, this.tableB[this.kind][2] },
                { (short) this.kind, 3, this.tableB[this.kind][3] },
                { (short) this.kind, 4, this.tableB[this.kind][4] }
            }
        );
    }
}
