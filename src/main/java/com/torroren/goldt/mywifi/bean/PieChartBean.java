/*
 * Immutable pie slice; value is weighed against the sum of all slices to set its angle.
 */
package com.torroren.goldt.mywifi.bean;

/**
 * 饼图的一块：颜色，数值，名称
 */
public class PieChartBean {
    public final int color;
    public final int value;
    public final String name;

    public PieChartBean(int color, int value, String name) {
        this.color = color;
        this.value = value;
        this.name = name;
    }
}
