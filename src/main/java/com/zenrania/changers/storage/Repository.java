/*
 * Generic store for Identifiable entities: saving returns long ids, and entities can be found by
 * id, listed or cleared.
 */
package com.zenrania.changers.storage;

import com.zenrania.changers.common.Identifiable;
import java.util.Collection;
import java.util.List;

public interface Repository<T extends Identifiable> {
    long save(T entity);
    List<Long> saveAll(Collection<? extends T> entities);
    List<T> findAll();
    T findById(long id);
    void clear();
}
