/*
 * Spring Boot entry point that scans the com.dy.common, com.dy.pipIrrGlobal and com.dy.rtuMw
 * packages, skipping SpringApiConfig and the com.dy.common.multiDataSource package. It registers
 * MyBatis mappers under com.dy.pipIrrGlobal and turns on scheduling and AspectJ proxies. Once the
 * context is ready, the CommandLineRunner hook starts the injected Server.
 */
package com.dy.rtuMw;

import com.dy.common.apiDoc.SpringApiConfig;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAspectJAutoProxy
@EnableScheduling
@ComponentScan(
	basePackages = {"com.dy.common","com.dy.pipIrrGlobal","com.dy.rtuMw"},
	excludeFilters = {
		@ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE,value = SpringApiConfig.class),
		@ComponentScan.Filter(type = FilterType.REGEX,pattern = "com.dy.common.multiDataSource..*")
	}
)
@MapperScan("com.dy.pipIrrGlobal")
@SpringBootApplication
public class PipIrrMwRtuApplication implements CommandLineRunner {
	
	private Server sv;
	
	public static void main(String[] args) {
		SpringApplication.run(PipIrrMwRtuApplication.class, args);
	}

	@Override
	public void run(String... arg0) throws Exception {
		// A one-second pause comes before the start. The start sits in finally, so it still runs
		// if the sleep is interrupted. If no Server bean was injected, startMwSv does nothing.
		try{Thread.sleep(1000);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			startMwSv();	
		}
	}
	
	private void startMwSv(){
		if(sv!=null){
			sv.startServer();
		}
	}
	
	/*setter 区*/

	@Autowired
	public void setSv(Server sv){this.sv=sv;}
	
	
}
