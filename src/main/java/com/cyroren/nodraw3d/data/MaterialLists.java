/*
 * Supplies the built-in material lists as fresh ArrayLists of MaterialBean, each made through
 * MaterialFactory.createMaterial from an id and a type. The starter list holds ids 84 to 89, and
 * the full list holds ids 1 to 59 in ascending order. Neither range overlaps ids 60 to 83, which
 * the topic images in TopicLists use.
 */
package com.cyroren.nodraw3d.data;

import com.cyroren.nodraw3d.bean.MaterialBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 材料列表
 */

public final class MaterialLists {
    /**
     * Public and not final, so any assignment changes the value for every reader of the class.
     */
    public static int MAX_COUNT = 50000;

    /**
     * 初始成员
     *
     * @return 初始成员列表
     */
    public static List<MaterialBean> getStarterMaterials() {
        // Double-brace initialization: each call builds a new anonymous ArrayList subclass, so a
        // caller may modify the result without affecting later calls. The subclass holds no outer
        // instance, because the method is static.
        return new ArrayList<MaterialBean>() {
            {
                // Six entries, all of type 0.
                add(MaterialFactory.createMaterial(84, 0));
                add(MaterialFactory.createMaterial(85, 0));
                add(MaterialFactory.createMaterial(86, 0));
                add(MaterialFactory.createMaterial(87, 0));
                add(MaterialFactory.createMaterial(88, 0));
                add(MaterialFactory.createMaterial(89, 0));
            }
        };
    }

    public static List<MaterialBean> getAllMaterials() {
        // 59 entries in all: 23 of type 0, 23 of type 3 and 13 of type 2.
        return new ArrayList<MaterialBean>() {
            {
                // Ids 1 to 6 are all type 0.
                add(MaterialFactory.createMaterial(1, 0));
                add(MaterialFactory.createMaterial(2, 0));
                add(MaterialFactory.createMaterial(3, 0));
                add(MaterialFactory.createMaterial(4, 0));
                add(MaterialFactory.createMaterial(5, 0));
                add(MaterialFactory.createMaterial(6, 0));
                // From 7 to 20, multiples of 3 are type 0 and every other id is type 3; for
                // example, 9 is type 0 while 10 and 11 are type 3.
                add(MaterialFactory.createMaterial(7, 3));
                add(MaterialFactory.createMaterial(8, 3));
                add(MaterialFactory.createMaterial(9, 0));
                add(MaterialFactory.createMaterial(10, 3));
                add(MaterialFactory.createMaterial(11, 3));
                add(MaterialFactory.createMaterial(12, 0));
                add(MaterialFactory.createMaterial(13, 3));
                add(MaterialFactory.createMaterial(14, 3));
                add(MaterialFactory.createMaterial(15, 0));
                add(MaterialFactory.createMaterial(16, 3));
                add(MaterialFactory.createMaterial(17, 3));
                add(MaterialFactory.createMaterial(18, 0));
                add(MaterialFactory.createMaterial(19, 3));
                add(MaterialFactory.createMaterial(20, 3));
                // From 21 on, the type follows id mod 3: remainder 0 gives type 0, remainder 1
                // gives type 3 and remainder 2 gives type 2. For example, 22 is type 3 and 23 is
                // type 2.
                add(MaterialFactory.createMaterial(21, 0));
                add(MaterialFactory.createMaterial(22, 3));
                add(MaterialFactory.createMaterial(23, 2));
                add(MaterialFactory.createMaterial(24, 0));
                add(MaterialFactory.createMaterial(25, 3));
                add(MaterialFactory.createMaterial(26, 2));
                add(MaterialFactory.createMaterial(27, 0));
                add(MaterialFactory.createMaterial(28, 3));
                add(MaterialFactory.createMaterial(29, 2));
                add(MaterialFactory.createMaterial(30, 0));
                add(MaterialFactory.createMaterial(31, 3));
                add(MaterialFactory.createMaterial(32, 2));
                add(MaterialFactory.createMaterial(33, 0));
                add(MaterialFactory.createMaterial(34, 3));
                add(MaterialFactory.createMaterial(35, 2));
                add(MaterialFactory.createMaterial(36, 0));
                add(MaterialFactory.createMaterial(37, 3));
                add(MaterialFactory.createMaterial(38, 2));
                add(MaterialFactory.createMaterial(39, 0));
                add(MaterialFactory.createMaterial(40, 3));
                add(MaterialFactory.createMaterial(41, 2));
                add(MaterialFactory.createMaterial(42, 0));
                add(MaterialFactory.createMaterial(43, 3));
                add(MaterialFactory.createMaterial(44, 2));
                add(MaterialFactory.createMaterial(45, 0));
                add(MaterialFactory.createMaterial(46, 3));
                add(MaterialFactory.createMaterial(47, 2));
                add(MaterialFactory.createMaterial(48, 0));
                add(MaterialFactory.createMaterial(49, 3));
                add(MaterialFactory.createMaterial(50, 2));
                add(MaterialFactory.createMaterial(51, 0));
                add(MaterialFactory.createMaterial(52, 3));
                add(MaterialFactory.createMaterial(53, 2));
                add(MaterialFactory.createMaterial(54, 0));
                add(MaterialFactory.createMaterial(55, 3));
                add(MaterialFactory.createMaterial(56, 2));
                add(MaterialFactory.createMaterial(57, 0));
                add(MaterialFactory.createMaterial(58, 3));
                add(MaterialFactory.createMaterial(59, 2));
            }
        };
    }
}
