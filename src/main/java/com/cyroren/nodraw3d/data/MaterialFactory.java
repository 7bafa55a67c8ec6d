package com.cyroren.nodraw3d.data;

import com.cyroren.nodraw3d.bean.Category;
import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicImage;
import com.cyroren.nodraw3d.utils.CategoryText;

import java.util.List;

/**
 * 材料主题工厂类
 */

final class MaterialFactory {
    /**
     * 创建成员
     *
     * @param id   成员ID
     * @param type 类型
     * @return 材料成员
     */
    static MaterialBean createMaterial(int id, int type) {
        // Only id and type vary; every built-in material gets the same fixed values for the other
        // four arguments.
        return new MaterialBean(id, type, 20140101, MaterialBean.ARCHIVE_NOT_CHECK, 0L, null);
    }

    /**
     * 创建主题
     * 类型为Local
     *
     * @param path     图片路径
     * @param color    颜色
     * @param subColor 副颜色
     * @param title    标题
     * @param subTitle 子标题
     * @param images   子成员
     * @return 包含子成员的主题
     */
    static TopicEntity createTopic(String path, String color, String subColor, Category title, Category subTitle, List<TopicImage> images) {
        // Built-in topics share one fixed date and are flagged local, the same local flag that
        // TopicDeserializer reads from JSON.
        TopicEntity topicEntity = new TopicEntity(20160101, true);
        topicEntity.getData().setTopImg(path);
        topicEntity.getData().setColor(color);
        topicEntity.getData().setSubColor(subColor);
        topicEntity.getData().setTitle(CategoryText.localizedText(title));
        topicEntity.getData().setSubTitle(CategoryText.localizedText(subTitle));
        topicEntity.getData().setImages(images);
        return topicEntity;
    }

}
