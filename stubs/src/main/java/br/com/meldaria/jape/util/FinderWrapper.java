// Stand-in for the host platform's FinderWrapper: an entity, a where clause and its parameters.
package br.com.meldaria.jape.util;

public class FinderWrapper {
    private final String entityName;
    private final String where;
    private final Object[] params;
    private Pagination pagination;
    private int maxResults;
    private String orderBy;

    public FinderWrapper(String entityName, String where, Object... params) {
        this.entityName = entityName;
        this.where = where;
        this.params = params == null ? new Object[0] : params;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getParams() {
        return params;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination p) {
        this.pagination = p;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int max) {
        this.maxResults = max;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The row limit: maxResults, or the page size when that is smaller; 0 for none. */
    public int getLimit() {
        int page = pagination == null ? 0 : pagination.getPageSize();
        if (page > 0 && (maxResults <= 0 || page < maxResults)) {
            return page;
        }
        return Math.max(maxResults, 0);
    }

    public static class Pagination {
        private int pageSize;

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int size) {
            this.pageSize = size;
        }
    }
}
