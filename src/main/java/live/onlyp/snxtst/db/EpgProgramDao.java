/*
 * Declares EpgProgram storage operations for a subclass to implement; only updateAll has a body
 * here.
 */
package live.onlyp.snxtst.db;

import java.util.List;

public abstract class EpgProgramDao {

    public abstract List<EpgProgram> getAll();

    public abstract EpgProgram getCurrent(String channelId, long time);

    public abstract void insert(EpgProgram program);

    public abstract void insertMultiple(List<EpgProgram> programs);

    public abstract void update(EpgProgram program);

    public abstract void nukeTable();

    /**
     * Clears the table first, so afterwards it holds only the given programs.
     */
    public void updateAll(List<EpgProgram> programs) {
        nukeTable();
        insertMultiple(programs);
    }
}
