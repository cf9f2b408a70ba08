package unnamed;

/**
 * 持有一个对象的强引用
 */
public final class ObjectHolder {
    /**
     * 取得持有的对象的值
     * @return 所引用的对象的值
     */
    public final Object getValue() {
        // The value is fixed by the constructor; no method replaces it.
        return value;
    }

    /**
     * 引用对象的值
     */
    private Object value;

    /**
     * 给定对象的初始值
     * @param initValue 初始值
     */
    public ObjectHolder(final Object initValue) {
        this.value = initValue;
    }
}
