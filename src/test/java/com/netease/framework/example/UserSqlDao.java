/*
 * Runs the User DAO contracts as plain SQL on a users table of id, group_id and name, through a
 * JdbcTemplate. Every read goes through list, which picks its columns from the base's list mode,
 * and toUser, which maps a row by column position; one builds on list, and count runs its own
 * count query. Single-row writes report success as exactly one changed row, and bulk deletes
 * return their row count. Where clauses are fixed text plus ? placeholders, and in, join and page
 * keep the placeholders and their arguments in step.
 */
package com.netease.framework.example;

import com.netease.framework.dao.DomainObjectDao;
import com.netease.framework.dao.PolicyObjectDao;
import com.netease.framework.dao.sql.AbstractDaoSqlBase;
import com.netease.framework.dao.sql.ListCondition;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example's SQL DAO on H2, the one the cache and memory DAOs wrap.
 */
public class UserSqlDao extends AbstractDaoSqlBase implements DomainObjectDao<User>, PolicyObjectDao<User> {
    /**
     * Built in setDataSource, which must be called before any query, since every method here goes
     * through this template.
     */
    private JdbcTemplate m_jdbc;

    public void setDataSource(DataSource _dataSource) {
        m_jdbc = new JdbcTemplate(_dataSource);
    }

    /**
     * Selects only what the cache DAO's list mode asks for: ids (2), ids and group ids (3) or all.
     */
    private List<User> list(String _where, Object... _args) {
        int mode = getListOrIds();
        String columns = (mode == 2) ? "id" : (mode == 3) ? "id, group_id" : "id, group_id, name";
        // _where is appended right after the table name, so callers pass it with its own where or
        // order by keyword, or empty.
        return m_jdbc.query("select " + columns + " from users " + _where, this::toUser, _args);
    }

    private User toUser(ResultSet _rs, int _row) throws SQLException {
        // Reads by position, so one mapper fits all three column lists: in mode 2, a row with id 5
        // becomes User(5, 0, null).
        int columns = _rs.getMetaData().getColumnCount();
        return new User(_rs.getLong(1), (columns > 1) ? _rs.getLong(2) : 0, (columns > 2) ? _rs.getString(3) : null);
    }

    private User one(String _where, Object... _args) {
        // Returns the first row the query yields, or null when none match; any further rows are
        // ignored.
        List<User> users = list(_where, _args);
        return users.isEmpty() ? null : users.get(0);
    }

    private long count(String _where, Object... _args) {
        // count(*) always yields one row, so queryForObject gets the single result it needs.
        return m_jdbc.queryForObject("select count(*) from users " + _where, Long.class, _args);
    }

    private int update(String _sql, Object... _args) {
        return m_jdbc.update(_sql, _args);
    }

    private static String in(Object[] _values) {
        // Gives one placeholder per value, so three ids give (?, ?, ?); the values themselves are
        // bound separately and never put into the SQL text.
        return "(" + String.join(", ", Collections.nCopies(_values.length, "?")) + ")";
    }

    private static Object[] join(Object[] _first, Object[] _second) {
        // Keeps _first before _second, which must match the order of their placeholders in the
        // statement.
        List<Object> args = new ArrayList<Object>(Arrays.asList(_first));
        args.addAll(Arrays.asList(_second));
        return args.toArray();
    }

    private static String page(ListCondition _condition) {
        // Only name or id ever reach the SQL; any other order, null included, falls back to id.
        String column = "name".equals(_condition.getOrder()) ? "name" : "id";
        // For order name and descending this gives " order by name desc limit ? offset ?", so
        // callers bind size before offset; the leading space lets it follow a where clause
        // directly.
        return " order by " + column + (_condition.isAsc() ? "" : " desc") + " limit ? offset ?";
    }

    public boolean add(User _user) {
        // True only when exactly one row was inserted.
        return update("insert into users (id, group_id, name) values (?, ?, ?)", _user.getId(), _user.getGroupId(),
                _user.getName()) == 1;
    }

    public boolean delete(User _user) {
        return deleteById(_user.getId());
    }

    public List<User> getAll() {
        return list("order by id");
    }

    public List<User> getAll(ListCondition _condition) {
        // Size, then offset, fill limit and offset in the order page writes them.
        return list(page(_condition), _condition.getSize(), _condition.getOffset());
    }

    public void deleteAll() {
        // There is no where clause, so every row is deleted.
        update("delete from users");
    }

    public long getCount() {
        // An empty where counts the whole table.
        return count("");
    }

    public boolean update(User _user) {
        return update("update users set group_id = ?, name = ? where id = ?", _user.getGroupId(), _user.getName(),
                _user.getId()) == 1;
    }

    public User getById(long _id) {
        // Null when no row has this id.
        return one("where id = ?", _id);
    }

    public boolean deleteById(long _id) {
        return update("delete from users where id = ?", _id) == 1;
    }

    public List<User> getAllByIds(Long[] _ids) {
        // The cast passes the Long array as the varargs array itself, giving one argument per id
        // instead of a single array argument.
        return list("where id in " + in(_ids) + " order by id", (Object[]) _ids);
    }

    public List<User> getAllByIds(Long[] _ids, boolean _order) {
        return getAllByIds(_ids);
    }

    public User getById(long _id, Object _groupId) {
        // Null unless one row has both this id and this group.
        return one("where id = ? and group_id = ?", _id, _groupId);
    }

    public boolean deleteById(long _id, Object _groupId) {
        return update("delete from users where id = ? and group_id = ?", _id, _groupId) == 1;
    }

    public List<User> getAllByPolicyId(Object _groupId) {
        return list("where group_id = ? order by id", _groupId);
    }

    public List<User> getAllByPolicyId(Object _groupId, int _offset, int _size, String _order, boolean _asc) {
        return getAllByPolicyId(_groupId, new ListCondition(_offset, _size, _order, _asc));
    }

    public List<User> getAllByPolicyId(Object _groupId, ListCondition _condition) {
        // page begins with a space, so it can follow the group test directly; the arguments run
        // group, size, offset, as the placeholders do.
        return list("where group_id = ?" + page(_condition), _groupId, _condition.getSize(), _condition.getOffset());
    }

    public long getCountByPolicyId(Object _groupId) {
        return count("where group_id = ?", _groupId);
    }

    public List<User> getAllByIds(Long[] _ids, Object _groupId) {
        return getAllByIds(_ids, _groupId, true);
    }

    public List<User> getAllByIds(Long[] _ids, Object[] _groupIds) {
        return getAllByIds(_ids, _groupIds, true);
    }

    public List<User> getAllByIds(Long[] _ids, Object _groupId, boolean _order) {
        // join puts the group first to match its placeholder before the id list: group 2 and ids
        // {4, 7} bind as [2, 4, 7].
        return list("where group_id = ? and id in " + in(_ids) + " order by id", join(new Object[] { _groupId }, _ids));
    }

    public List<User> getAllByIds(Long[] _ids, Object[] _groupIds, boolean _order) {
        // Here the ids come first, then the groups, matching the order of the two in lists.
        return list("where id in " + in(_ids) + " and group_id in " + in(_groupIds) + " order by id",
                join(_ids, _groupIds));
    }

    public long deleteByPolicyId(Object _groupId) {
        // Returns the number of rows deleted, which may be zero.
        return update("delete from users where group_id = ?", _groupId);
    }

    public int deleteByIds(Long[] _ids, Object _groupId) {
        // The arguments run group first, then ids, as in the group-filtered read.
        return update("delete from users where group_id = ? and id in " + in(_ids), join(new Object[] { _groupId }, _ids));
    }

    /** The same-named methods that UserCacheDao's misses replay. */
    public List<User> getByGroupAndName(long _groupId, String _name) {
        // Sorted by id, like the other list reads.
        return list("where group_id = ? and name = ? order by id", _groupId, _name);
    }

    public long countByName(String _name) {
        return count("where name = ?", _name);
    }

    public User getByName(String _name) {
        // There is no order by, so which row comes first among several with this name is up to the
        // database.
        return one("where name = ?", _name);
    }
}
