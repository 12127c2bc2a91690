// Stand-in for Couchbase Lite 2.x: the query expressions the app builds (properties, literals,
// equality, AND), evaluated against each document. A missing property equals nothing.
package com.couchbase.lite;

public abstract class Expression {
    abstract Object evaluate(Document document);

    public static PropertyExpression property(String property) {
        return new PropertyExpression(property);
    }

    public static Expression string(String value) {
        return new Literal(value);
    }

    public static Expression longValue(long value) {
        return new Literal(value);
    }

    public Expression equalTo(Expression expression) {
        Expression left = this;
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return same(left.evaluate(document), expression.evaluate(document));
            }
        };
    }

    public Expression and(Expression expression) {
        Expression left = this;
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return Values.toBoolean(left.evaluate(document))
                        && Values.toBoolean(expression.evaluate(document));
            }
        };
    }

    static boolean same(Object left, Object right) {
        if (left == null || right == null) {
            return false;
        }
        if (left instanceof Number && right instanceof Number) {
            Number a = (Number) left;
            Number b = (Number) right;
            boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return whole ? a.longValue() == b.longValue() : a.doubleValue() == b.doubleValue();
        }
        return left.equals(right);
    }

    public static final class PropertyExpression extends Expression {
        private final String path;

        PropertyExpression(String path) {
            this.path = path;
        }

        @Override
        Object evaluate(Document document) {
            DictionaryInterface current = document;
            // Splits the path only on dots and steps only through dictionaries, so an array index
            // such as tags[0] is taken as part of a key name and finds nothing, whereas Couchbase
            // Lite's own property paths resolve array indexes.
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                current = current.getDictionary(parts[i]);
                if (current == null) {
                    return null;
                }
            }
            return current.getValue(parts[parts.length - 1]);
        }
    }

    static final class Literal extends Expression {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        Object evaluate(Document document) {
            return value;
        }
    }
}
