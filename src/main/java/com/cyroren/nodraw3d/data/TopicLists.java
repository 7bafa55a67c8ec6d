/*
 * Defines the built-in local topics, each with a header image name, two hex colors, a title, a
 * subtitle and six images. createCategory carries English, Simplified Chinese and Traditional
 * Chinese text for titles. MaterialFactory.createTopic marks each topic local and resolves its
 * text through CategoryText. Image ids run from 60 to 83 without gaps, six per topic.
 */
package com.cyroren.nodraw3d.data;

import com.cyroren.nodraw3d.bean.Category;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题列表
 */

public class TopicLists {
    /**
     * 创建分类
     *
     * @param text English
     * @param cn   中文
     * @param tw   繁体
     * @return category
     */
    private static Category createCategory(String text, String cn, String tw) {
        // Fills the 15-argument Category with id 0, the Simplified text in the second slot and the
        // Traditional text in slots four and five. English goes in the third slot and the last
        // ten, eleven slots in all.
        return new Category(0, cn, text, tw, tw, text, text, text, text, text, text, text, text, text, text);
    }

    public static List<TopicEntity> getTopicList() {
        // Double-brace initialization returns a new list on each call, in the fixed order Animals,
        // Fashion, Food, Portrait.
        return new ArrayList<TopicEntity>() {
            {
                // The first color is the main theme color and the second is the sub color,
                // matching the parameter order of createTopic.
                add(MaterialFactory.createTopic(
                        "animals.top",
                        "#2A811C",
                        "#389629",
                        createCategory("Animals", "动物", "動物"),
                        createCategory("Super cute 3D animals!", "超可爱的3D小动物！", "超可愛的3D小動物！"),
                        new ArrayList<TopicImage>() {
                            {
                                // The six images of every topic follow the same pattern: two of
                                // type 0, two of type 3 and two of type 2. Here those are ids 60
                                // and 61, 62 and 63, and 64 and 65.
                                add(new TopicImage(60, 0));
                                add(new TopicImage(61, 0));
                                add(new TopicImage(62, 3));
                                add(new TopicImage(63, 3));
                                add(new TopicImage(64, 2));
                                add(new TopicImage(65, 2));
                            }
                        }
                ));
                // Fashion takes ids 66 to 71, continuing directly after Animals.
                add(MaterialFactory.createTopic(
                        "fashion.top",
                        "#D1478C",
                        "#E161A1",
                        createCategory("Fashion", "时尚", "時尚"),
                        createCategory("You can be a fashion designer!", "你也能成为时尚设计师！", "你也能成為時尚設計師！"),
                        new ArrayList<TopicImage>() {
                            {
                                add(new TopicImage(66, 0));
                                add(new TopicImage(67, 0));
                                add(new TopicImage(68, 3));
                                add(new TopicImage(69, 3));
                                add(new TopicImage(70, 2));
                                add(new TopicImage(71, 2));
                            }
                        }
                ));
                // Food takes ids 72 to 77.
                add(MaterialFactory.createTopic(
                        "food.top",
                        "#FE9701",
                        "#FAAC3B",
                        createCategory("Food", "食物", "食物"),
                        createCategory("Welcome to the 3D restaurant!", "欢迎光临3D餐厅！", "歡迎光臨3D餐廳！"),
                        new ArrayList<TopicImage>() {
                            {
                                add(new TopicImage(72, 0));
                                add(new TopicImage(73, 0));
                                add(new TopicImage(74, 3));
                                add(new TopicImage(75, 3));
                                add(new TopicImage(76, 2));
                                add(new TopicImage(77, 2));
                            }
                        }
                ));
                // Portrait takes ids 78 to 83, the last ids before the starter materials at 84.
                add(MaterialFactory.createTopic(
                        "people.top",
                        "#563FB2",
                        "#664DCB",
                        createCategory("Portrait", "人物", "人物"),
                        createCategory("Let's make a 3D portrait!", "画一张3D肖像画吧！", "畫一張3D肖像畫吧！"),
                        new ArrayList<TopicImage>() {
                            {
                                add(new TopicImage(78, 0));
                                add(new TopicImage(79, 0));
                                add(new TopicImage(80, 3));
                                add(new TopicImage(81, 3));
                                add(new TopicImage(82, 2));
                                add(new TopicImage(83, 2));
                            }
                        }
                ));
            }
        };
    }

}
