package com.caltazo.tgis;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The real Spring configuration on the in-memory stand-in, with the README's sample data loaded
 * anew before each test.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class WebTestBase {
    @Autowired
    protected WebApplicationContext context;
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    protected MockMvc mvc;

    @Before
    public void loadSampleData() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new FileSystemResource("example/data.sql"));
        populator.setSqlScriptEncoding("UTF-8");
        DatabasePopulatorUtils.execute(populator, jdbcTemplate.getDataSource());
    }

    protected String text(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    protected BufferedImage image(RequestBuilder request) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(mvc.perform(request).andReturn().getResponse().getContentAsByteArray()));
    }
}
